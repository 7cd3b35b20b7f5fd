package solvinix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Launches PreRun as the launcher would and returns the main screen it opens. */
	static solvinix_2 start() throws InterruptedException {
		ActivityController<PreRun> splash = Robolectric.buildActivity(PreRun.class).setup();
		Intent next = null;
		for (int i = 0; i < 600 && next == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(splash.get()).getNextStartedActivity();
		}
		assertNotNull("PreRun opened no screen", next);
		assertEquals(solvinix_2.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		return Robolectric.buildActivity(solvinix_2.class, next).setup().get();
	}

	@Test
	public void preRunLoadsDataAndOpensTheFourTabs() throws Exception {
		solvinix_2 main = start();
		for (int i = 0; i < 500 && dataLoader.dataLoadComplete < 10; i++)
			Thread.sleep(10);
		assertEquals(10, dataLoader.dataLoadComplete);
		assertEquals(11, zdxs.myVars.autocomplete_hz.length);

		TabHost tabs = main.getTabHost();
		for (String tag : new String[] { "0", "1", "2", "3" })
			assertNotNull(shadowOf(tabs).getSpecByTag(tag));
		assertEquals(0, tabs.getCurrentTab());
		assertEquals(View.GONE, main.findViewById(R.id.lyt_menu_main).getVisibility());
	}
}
