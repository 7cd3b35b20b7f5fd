/*
 * Starts the app the way a launcher would and checks what comes up. start() builds PreRun and
 * repeatedly idles the main looper until PreRun fires its next activity, then builds the main
 * screen, solvinix_2, from that same intent. launch() asks the PackageManager for MAIN/LAUNCHER
 * entries, picks one by its label and builds the activity that entry names. StartExample reuses
 * both helpers, which is why they are package-visible and static.
 */
package solvinix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Launches PreRun as the launcher would and returns the main screen it opens. */
	static solvinix_2 start() throws InterruptedException {
		// setup() runs create, start and resume; the handover to the next screen comes later, so
		// the loop below polls for it.
		ActivityController<PreRun> splash = Robolectric.buildActivity(PreRun.class).setup();
		Intent next = null;
		// Allows up to 600 rounds. In each, a real 10 ms sleep lets background work move on and
		// 100 ms of looper time runs what it posted or delayed. If nothing arrives, the assertion
		// below fails with its message.
		for (int i = 0; i < 600 && next == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		assertNotNull("PreRun opened no screen", next);
		assertEquals(solvinix_2.class.getName(), next.getComponent().getClassName());
		// PreRun must finish itself once it hands over, so back does not return to the splash.
		assertTrue(splash.get().isFinishing());
		// Building from PreRun's own intent keeps any extras it passed to the main screen.
		return Robolectric.buildActivity(solvinix_2.class, next).setup().get();
	}

	/**
	 * launch copies this with new Intent(LAUNCHER) before setClassName, so the shared constant is
	 * never changed.
	 */
	private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	/** What the launcher lists: the MAIN/LAUNCHER activities the PackageManager answers. */
	private static List<ResolveInfo> launcherEntries() {
		return RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(LAUNCHER, 0);
	}

	/** The launcher's part: finds its entry labelled {@code label} and opens the activity that entry names. */
	static Activity launch(String label) throws ClassNotFoundException {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		for (ResolveInfo entry : launcherEntries())
			if (label.contentEquals(entry.loadLabel(pm))) {
				Intent main = new Intent(LAUNCHER).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
				// The class comes from the name in the manifest entry; asSubclass throws if that
				// class is not an Activity.
				Class<? extends Activity> type = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
				return Robolectric.buildActivity(type, main).setup().get();
			}
		return null;
	}

	@Test
	public void launcherListsTheTimetableAndRingCall() throws Exception {
		List<String> entries = new ArrayList<>();
		for (ResolveInfo entry : launcherEntries())
			entries.add(entry.activityInfo.name);
		assertTrue(entries.contains(PreRun.class.getName()));
		assertTrue(entries.contains(RingCall.class.getName()));
		Activity ring = launch("电话抢票");
		assertTrue(ring instanceof RingCall);
		assertEquals("电话抢票", ((TextView) ring.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void preRunLoadsDataAndOpensTheFourTabs() throws Exception {
		solvinix_2 main = start();
		// Data loading goes on after the main screen opens, so this waits up to about 5 s of sleep
		// for the counter to reach 10 before asserting it exactly.
		for (int i = 0; i < 500 && dataLoader.dataLoadComplete.get() < 10; i++)
			Thread.sleep(10);
		assertEquals(10, dataLoader.dataLoadComplete.get());
		// The loaded station data must give 11 autocomplete names.
		assertEquals(11, zdxs.myVars.autocomplete_hz.length);

		TabHost tabs = main.getTabHost();
		for (String tag : new String[] { "0", "1", "2", "3" })
			assertNotNull(shadowOf(tabs).getSpecByTag(tag));
		// The first tab must be current and the menu layer hidden when the screen opens.
		assertEquals(0, tabs.getCurrentTab());
		assertEquals(View.GONE, main.findViewById(R.id.lyt_menu_main).getVisibility());
	}
}
