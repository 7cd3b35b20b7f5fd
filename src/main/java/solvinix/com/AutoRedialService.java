package solvinix.com;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// SKELETON: to be filled (issue 6)
public class AutoRedialService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
