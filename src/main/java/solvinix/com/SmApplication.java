package solvinix.com;

import android.app.Application;
import android.view.WindowManager;

/**
 * Holds the one set of window parameters that RingCall and FloatView share, so a drag moves the
 * window that was added.
 */
public class SmApplication extends Application {
	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

	public WindowManager.LayoutParams getWindowParams() {
		return windowParams;
	}
}
