/*
 * Drives the RingCall screen, AutoRedialService and the floating call view under Robolectric. The
 * checks cover four behaviours: a typed or chosen number survives a restart, start launches the
 * service that dials and shows a draggable window view, cancel removes both, and the service
 * redials once per ended call until its retry count is used up. Helpers find the number field,
 * read the shadow window manager's views and open the city chooser. The redial cases skip the
 * activity and move the shadow TelephonyManager's call state by hand.
 */
package solvinix.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.jacp.menu.view.FloatView;

import net.evmerix.ad.testact.AppPosterActivity;
import net.evmerix.ad.testact.PosterClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingCallTest {
	/**
	 * The one Robolectric application every helper reads from: started and stopped services and
	 * activities come back from its shadow, and it is cast to SmApplication for the window params.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private EditText number(RingCall a) {
		return a.findViewById(R.id.EditText_phoneNumber);
	}

	/**
	 * Lists the views added through the shadowed window manager; the tests take the FloatView as
	 * the last one in this list.
	 */
	private List<View> windowViews() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	/**
	 * The city button is reached as child 0 of the start button's parent, so this relies on the
	 * layout's order. A negative item only opens the dialog, letting the caller read which entry
	 * is checked.
	 */
	private AlertDialog chooseCity(RingCall a, int item) {
		((ViewGroup) a.findViewById(R.id.btn_Start).getParent()).getChildAt(0).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (item >= 0)
			shadowOf(d).clickOnItem(item);
		return d;
	}

	@Test
	public void savedNumberComesBackWithItsCitySelected() {
		ActivityController<RingCall> c = Robolectric.buildActivity(RingCall.class).setup();
		number(c.get()).setText("029 96688");
		// Pausing, stopping and destroying the first activity gives it the chance to store the
		// typed number before a second one is built.
		c.pause().stop().destroy();
		RingCall a = Robolectric.buildActivity(RingCall.class).setup().get();
		assertEquals("029 96688", number(a).getText().toString());
		// Index 4 is the entry whose pick writes 029 96688, so the restored number must also mark
		// that city as checked.
		assertEquals(4, chooseCity(a, -1).getListView().getCheckedItemPosition());
	}

	@Test
	public void cityChooserFillsCodeAndHotlineAndSavesThem() {
		// Each pick replaces the whole field with a code and hotline. Only the last pick, 029
		// 96688, is expected under the key phone in the activity's preferences.
		RingCall a = Robolectric.buildActivity(RingCall.class).setup().get();
		chooseCity(a, 0);
		assertEquals("010 95105105", number(a).getText().toString());
		chooseCity(a, 3);
		assertEquals("028 96006", number(a).getText().toString());
		chooseCity(a, 4);
		assertEquals("029 96688", number(a).getText().toString());
		assertEquals("029 96688", a.getPreferences(0).getString("phone", null));
	}

	/**
	 * Builds a fresh RingCall, types the number and presses start; callers then read the queued
	 * service, the toast or the window views.
	 */
	private RingCall start(String phone) {
		RingCall a = Robolectric.buildActivity(RingCall.class).setup().get();
		number(a).setText(phone);
		a.findViewById(R.id.btn_Start).performClick();
		return a;
	}

	@Test
	public void startRunsTheServiceAndShowsADraggableFloatView() {
		start("010 95105105");
		Intent si = shadowOf(app).getNextStartedService();
		assertEquals(AutoRedialService.class.getName(), si.getComponent().getClassName());
		// The start button only queues the intent, so the service is built from it here. Its first
		// startCommand dials with ACTION_CALL and a tel: URI that keeps the number exactly as
		// typed, space included.
		Robolectric.buildService(AutoRedialService.class, si).create().startCommand(0, 1);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010 95105105", call.getData().toString());

		FloatView fv = (FloatView) windowViews().get(windowViews().size() - 1);
		// The drag handler moves this shared params object, so the values read after the moves
		// show the new position.
		WindowManager.LayoutParams p = ((SmApplication) app).getWindowParams();
		int x = p.x, y = p.y;
		View drag = fv.findViewById(R.id.img_drag);
		// A press at (10,10) followed by a move to (40,25) is a shift of (30,15), which must be
		// added to the window's x and y.
		drag.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		drag.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 40, 25, 0));
		assertEquals(x + 30, p.x);
		assertEquals(y + 15, p.y);
	}

	@Test
	public void cancelStopsTheServiceAndRemovesTheFloatView() {
		start("010 95105105");
		FloatView fv = (FloatView) windowViews().get(windowViews().size() - 1);
		fv.findViewById(R.id.btn_cancelCall).performClick();
		assertEquals(AutoRedialService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(windowViews().contains(fv));
	}

	@Test
	public void emptyNumberAsksForOne() {
		// Whitespace alone counts as empty, so a toast asks for a number and no service is queued.
		start("  ");
		assertEquals("请输入电话号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * Drains the started-activity queue, so each call counts only the dials made since the
	 * previous call.
	 */
	private int dials() {
		int n = 0;
		while (shadowOf(app).getNextStartedActivity() != null)
			n++;
		return n;
	}

	/**
	 * One ended call is an OFFHOOK change followed by IDLE on the shadow TelephonyManager.
	 */
	private void callEnds() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
	}

	/**
	 * Starts the service straight from the PhoneNumber and RetryCount extras, without RingCall.
	 */
	private ServiceController<AutoRedialService> redial(int retryCount) {
		Intent i = new Intent(app, AutoRedialService.class).putExtra("PhoneNumber", "95105105")
				.putExtra("RetryCount", retryCount);
		return Robolectric.buildService(AutoRedialService.class, i).create().startCommand(0, 1);
	}

	@Test
	public void redialsEachTimeTheCallEndsUntilRetryCountThenStops() {
		ServiceController<AutoRedialService> s = redial(3);
		// With RetryCount 3, one dial happens at start and two ended calls add two more. The third
		// ended call reaches the count, so the service stops itself instead of dialling.
		assertEquals(1, dials());
		callEnds();
		callEnds();
		assertEquals(2, dials());
		assertFalse(shadowOf(s.get()).isStoppedBySelf());
		callEnds();
		assertEquals(0, dials());
		assertTrue(shadowOf(s.get()).isStoppedBySelf());
	}

	@Test
	public void noRedialOnceStopped() {
		ServiceController<AutoRedialService> s = redial(100);
		assertEquals(1, dials());
		// Once destroyed, the service must ignore a later call ending even with 100 retries left.
		s.destroy();
		callEnds();
		assertEquals(0, dials());
	}

	@Test
	public void posterButtonGoesToTheAdSdk() {
		AppPosterActivity a = Robolectric.buildActivity(AppPosterActivity.class).setup().get();
		View b = a.findViewById(R.id.btn_Start);
		// Only the listener's type is checked; nothing is clicked.
		assertTrue(shadowOf(b).getOnClickListener() instanceof PosterClickListener);
	}
}
