/*
 * Calls the number from the start intent and redials through a call-state listener registered in
 * onCreate and removed in onDestroy. A redial happens when a call it saw go off-hook returns to
 * idle. dialCount includes the first dial, so RetryCount 3 means three calls, and the idle after
 * the last one stops the service. Each new start resets the count and dials at once.
 */
package solvinix.com;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Dials PhoneNumber and dials it again each time the call ends, until RetryCount dials are made
 * or the service is stopped.
 */
public class AutoRedialService extends Service {
	private TelephonyManager telMag = null;
	private String phoneNumber = null;
	private int retryCount = 0;
	private int dialCount = 0;
	/**
	 * Only an idle that follows an off-hook counts as a call ending; without this flag any idle
	 * report would dial.
	 */
	private boolean offHook = false;

	private PhoneStateListener callListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				offHook = true;
			} else if (state == TelephonyManager.CALL_STATE_IDLE && offHook) {
				// the call has ended: dial again
				offHook = false;
				if (dialCount < retryCount)
					dial();
				else
					stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		telMag = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telMag.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			phoneNumber = intent.getStringExtra("PhoneNumber");
			// Without the extra, one dial is made in all.
			retryCount = intent.getIntExtra("RetryCount", 1);
			dialCount = 0;
			dial();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		telMag.listen(callListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	private void dial() {
		dialCount++;
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
