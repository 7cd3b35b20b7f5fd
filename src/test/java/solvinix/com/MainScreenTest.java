/*
 * Robolectric tests that drive the main activity and the update, reminder and link rules against a
 * local HTTP server. Each test points the JVM's HTTP proxy at that server, so the app's requests
 * for update files, the link list and the package are answered with whatever the test put for that
 * host and path. A null put is used where the test expects that address to fail. start builds the
 * activity and waits for its background start-up work before anything is checked. The helpers then
 * press keys, fling, and idle the main looper until toasts, dialogs or threads settle.
 */
package solvinix.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import solvinix.stubs.StubServers;

/** Main screen: recommended apps, menu, update, start-up checks, super link. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	static final String XML1 = "www.timetable.example/down/timetable-update.xml",
			XML2 = "files.blog.example/user/timetable-update.xml", XMLB = "updates.example/app/ad-update.xml",
			LINKS = "www.railtimes.example/ucweb/aLinks.txt", APK = "www.railtimes.example/down/new.apk";
	/**
	 * One day in milliseconds, 86,400,000, used to shift stored timestamps back by whole days for
	 * the reminder rules.
	 */
	static final long DAY = 24L * 3600 * 1000;
	StubServers web;
	Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		web = new StubServers();
		// Routing plain HTTP through the proxy makes every address the app fetches resolve to the
		// local server, whatever its host name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + web.port());
		// Downloaded packages are written under /sdcard, so the directory must exist before an
		// update test runs.
		new File("/sdcard").mkdirs();
	}

	/** The proxy stays on the stopped server, so a late call of this test's threads fails here. */
	@After
	public void tearDown() {
		web.stop();
	}

	/**
	 * Update file with a software version, a data version and the package address; the tests
	 * compare these against the installed 1.0 and 100.
	 */
	static String xml(String soft, String data) {
		return "<update><softver>" + soft + "</softver><dataver>" + data + "</dataver><url>http://" + APK
				+ "</url></update>";
	}

	solvinix_2 start() {
		solvinix_2 a = Robolectric.buildActivity(solvinix_2.class).setup().get();
		// Waits until backyard reports its start-up run done, so later checks do not race the
		// background fetches.
		waitFor(() -> backyard.backRunOk);
		return a;
	}

	static void waitFor(BooleanSupplier done) {
		// There is a 20 second real-time limit. Each pass advances the main looper by 100 ms of
		// virtual time and sleeps 10 ms so background threads can post. The last idle runs
		// whatever the final pass posted.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the super link and waits for its check, which runs on a thread of onSuperLinkClick. */
	static void click(View link) {
		link.performClick();
		// A thread counts as the link check when its class is declared inside a method named
		// onSuperLinkClick; the wait ends when none of them is alive.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass()
				.getEnclosingMethod() != null && t.getClass().getEnclosingMethod().getName().equals("onSuperLinkClick")));
	}

	/** Waits for the update's toast and returns its text. */
	static String toast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static void press(solvinix_2 a, int key) {
		// Sends both halves of a key press, so handlers acting on either the down or the up event
		// see it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String infoText() {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.usrinfo_infotext)).getText()
				.toString();
	}

	void wifi() {
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
	}

	/** Opens the update dialog from the menu and starts the update. */
	static Dialog update(solvinix_2 a) {
		press(a, KeyEvent.KEYCODE_MENU);
		a.findViewById(R.id.btn_update).performClick();
		Dialog d = dialog();
		d.findViewById(R.id.btn_update_start).performClick();
		// The start button is disabled as soon as it is pressed, before any network answer
		// arrives.
		assertFalse(d.findViewById(R.id.btn_update_start).isEnabled());
		return d;
	}

	@Test
	public void recommendedAppsListTenAndOpenTheTappedOne() {
		solvinix_2 a = start();
		// Tab 3 holds the recommended apps; idling lets the list lay out its rows before
		// getChildAt is used.
		a.getTabHost().setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView lv = a.findViewById(R.id.stable_softwaresContents);
		assertEquals(10, lv.getAdapter().getCount());
		View row = lv.getChildAt(1);
		assertEquals("爱乐透彩票", ((TextView) row.findViewById(R.id.softwareitems_title)).getText().toString());
		// Rows 1 and 4 show different selectors, so the backgrounds alternate with row parity.
		assertEquals(R.drawable.selector_adv_2, shadowOf(row.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.selector_adv_1,
				shadowOf(lv.getAdapter().getView(4, null, lv).getBackground()).getCreatedFromResId());
		// Tapping a row opens its web page through ACTION_VIEW.
		lv.performItemClick(row, 1, 1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.railtimes.example/ucweb/adalt.htm", i.getDataString());
	}

	@Test
	public void menuKeyTogglesMenuAndAboutSharesTheDownloadText() {
		solvinix_2 a = start();
		View menu = a.findViewById(R.id.lyt_menu_main);
		press(a, KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, menu.getVisibility());
		press(a, KeyEvent.KEYCODE_MENU);
		assertEquals(View.GONE, menu.getVisibility());
		press(a, KeyEvent.KEYCODE_MENU);
		// Back with the menu open only closes the menu; no exit dialog appears.
		press(a, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, menu.getVisibility());
		assertNull(dialog());
		press(a, KeyEvent.KEYCODE_MENU);
		a.findViewById(R.id.btn_about).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		Dialog d = dialog();
		d.findViewById(R.id.tv_share).performClick();
		assertEquals("【新版】畅途列车时刻表下载地址:www.railtimes.example/railtimes.apk",
				((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("下载地址已复制到剪切板", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.btn_cancel_top).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void backKeyExitDialogAndFieldsComeBackOnNextStart() {
		// Values left by a previous run; the start field is overwritten below, the end field is
		// not.
		ctx.getSharedPreferences("solvinix_2", 0).edit().putString("zzcx_qs", "北京").putString("zzcx_zd", "上海")
				.commit();
		ActivityController<solvinix_2> c = Robolectric.buildActivity(solvinix_2.class).setup();
		solvinix_2 a = c.get();
		waitFor(() -> backyard.backRunOk);
		((EditText) a.findViewById(R.id.tStart)).setText("天津");
		((EditText) a.findViewById(R.id.txt_ccmc)).setText("K101");
		// The first back opens the exit dialog and is cancelled with its bottom button. The second
		// is cancelled with the top one. Only the third, confirmed, finishes the activity.
		press(a, KeyEvent.KEYCODE_BACK);
		dialog().findViewById(R.id.btn_cancel).performClick();
		press(a, KeyEvent.KEYCODE_BACK);
		Dialog d = dialog();
		d.findViewById(R.id.btn_cancel_top).performClick();
		assertFalse(d.isShowing() || a.isFinishing());
		press(a, KeyEvent.KEYCODE_BACK);
		dialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(a.isFinishing());
		// Runs the rest of the lifecycle so the fields are stored before the next start reads
		// them.
		c.pause().stop().destroy();
		a = start();
		assertEquals("天津", ((EditText) a.findViewById(R.id.tStart)).getText().toString());
		assertEquals("上海", ((EditText) a.findViewById(R.id.tEnd)).getText().toString());
		assertEquals("K101", ((EditText) a.findViewById(R.id.txt_ccmc)).getText().toString());
		// The recent-lines entry comes from the start and end stored before this run, not from the
		// typed start.
		assertEquals("北京-上海", ctx.getSharedPreferences("recentlines", 0).getString("line1", null));
	}

	/**
	 * A 100 ms horizontal swipe at y 200 from x1 to x2, with one move at the midpoint.
	 */
	static void fling(solvinix_2 a, float x1, float x2) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, 200, 0));
	}

	@Test
	public void flingLeftOrRightMovesBetweenTabsAndWraps() {
		solvinix_2 a = start();
		// A 280 px swipe to the left moves to the next tab; two to the right from tab 1 give 0 and
		// then wrap to 3.
		fling(a, 300, 20);
		assertEquals(1, a.getTabHost().getCurrentTab());
		fling(a, 20, 300);
		fling(a, 20, 300);
		assertEquals(3, a.getTabHost().getCurrentTab());
		fling(a, 300, 20);
		assertEquals(0, a.getTabHost().getCurrentTab());
		// A 110 px swipe is too short and leaves the tab unchanged.
		fling(a, 20, 130);
		assertEquals(0, a.getTabHost().getCurrentTab());
	}

	@Test
	public void updateSaysLatestWhenNothingIsNewer() {
		// The same versions as installed, 1.0 and 100, give the up-to-date toast and close the
		// dialog.
		web.put(XML1, xml("1.0", "100"));
		solvinix_2 a = start();
		Dialog d = update(a);
		assertEquals("当前已是最新版本!", toast());
		assertFalse(d.isShowing());
	}

	@Test
	public void updateDownloadsNewerApkWithProgressAndAsksToInstall() throws Exception {
		// Only the second update address answers. The first try fails because no package is served
		// yet; the second, with the package put, asks to install a file named from both versions.
		web.put(XML2, xml("1.1", "100"));
		solvinix_2 a = start();
		Dialog d = update(a);
		assertEquals("下载遇到错误,请直接访问:\nwap.timetable.example", toast());
		assertFalse(d.isShowing());
		byte[] apk = new byte[123456];
		// A nonzero byte makes the content comparison catch more than the length.
		apk[5] = 7;
		web.put(APK, apk);
		d = update(a);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", i.getType());
		File f = new File("/sdcard/solvinixV1.1-ad-100.apk");
		assertEquals(f.getPath(), i.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(f.toPath()));
		f.delete();
		ProgressBar pb = d.findViewById(R.id.pb_bar1);
		assertEquals(apk.length, pb.getMax());
		assertEquals(apk.length, pb.getProgress());
		// 123,456 bytes are shown as 0.12 MB, with two decimals.
		assertEquals("文件大小:0.12M", ((TextView) d.findViewById(R.id.tv_packagesize)).getText().toString());
	}

	@Test
	public void bothUpdateAddressesFailingTakeBackyardsAnswer() throws Exception {
		// With neither update address answering, the version comes from the XMLB answer. Once that
		// is removed too, a fresh start reports the failure to get update information.
		web.put(XMLB, xml("1.2", "101"));
		web.put(APK, "apk");
		solvinix_2 a = start();
		update(a);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		File f = new File("/sdcard/solvinixV1.2-ad-101.apk");
		assertEquals(f.getPath(), shadowOf(a).getNextStartedActivity().getData().getPath());
		assertTrue(f.delete());
		web.put(XMLB, (String) null);
		solvinix_2 b = start();
		update(b);
		assertEquals("获取信息失败,请直接访问:\nwap.timetable.example", toast());
	}

	@Test
	public void updateFileWithoutANumericVersionSaysInfoFailed() {
		// A software version that is not a number counts as failing to get the information, even
		// when both addresses answer.
		web.put(XML1, xml("1.x", "100"));
		web.put(XMLB, xml("1.x", "100"));
		update(start());
		assertEquals("获取信息失败,请直接访问:\nwap.timetable.example", toast());
	}

	@Test
	public void reminderAfter15DaysThenEvery10() {
		SharedPreferences p = ctx.getSharedPreferences("updateReminder", 0);
		// First run stored 15 days ago with the current version, which is old enough for the
		// reminder dialog at start.
		p.edit().putString("currentVersion", "100").putString("firstRuntime", "" + (System.currentTimeMillis() - 15 * DAY))
				.commit();
		start();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.reminder_checkupdate), shadowOf(d).getMessage().toString());
		assertEquals(ctx.getString(R.string.reminder_cancel), d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// The positive button is the cancel choice; it stores the current time as
		// cancelReminderdate.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		long cancelled = Long.parseLong(p.getString("cancelReminderdate", "0"));
		assertTrue(System.currentTimeMillis() - cancelled < 60000);
		p.edit().putString("cancelReminderdate", "" + (cancelled - 10 * DAY)).commit();
		start();
		// The latest dialog is still d from the first start until the second reminder appears.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
		AlertDialog d2 = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ctx.getString(R.string.reminder_ok), d2.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The negative button is the OK choice and opens the update dialog.
		d2.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(dialog().findViewById(R.id.btn_update_start));
	}

	@Test
	public void superLinkShownOnWifiAndOpensItsTarget() {
		wifi();
		// The link list answer is a name and a target separated by ";". The trailing space is gone
		// from the opened address.
		web.put(LINKS, "火车票预订;http://www.railtimes.example/tickets.htm ");
		solvinix_2 a = start();
		View link = a.findViewById(R.id.tv_superLink);
		waitFor(() -> link.getVisibility() == View.VISIBLE);
		click(link);
		assertEquals("http://www.railtimes.example/tickets.htm", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void newVersionMarkerOnWifiOpensUpdateAndIsKeptForNextStart() {
		wifi();
		web.put(XML1, xml("1.0", "120"));
		solvinix_2 a = start();
		TextView ver = a.findViewById(R.id.tv_version);
		// The right-hand compound drawable appears when the data version 120 is newer, and 120 is
		// stored as lastver.
		waitFor(() -> ver.getCompoundDrawables()[2] != null);
		assertEquals("120", ctx.getSharedPreferences("solvinix_2", 0).getString("lastver", null));
		ver.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(dialog().findViewById(R.id.btn_update_start));
		web.put(XML1, (String) null);
		solvinix_2 b = start();
		TextView ver2 = b.findViewById(R.id.tv_version);
		// With the address failing, the marker still appears on the next start from the stored
		// lastver.
		waitFor(() -> ver2.getCompoundDrawables()[2] != null);
	}

	// ---- rules beneath ----

	@Test
	public void reminderRuleCounts15DaysFromFirstRunAnd10FromCancel() {
		SharedPreferences p = ctx.getSharedPreferences("updateReminder", 0);
		long now = System.currentTimeMillis();
		// The first call finds no stored data, records the installed version 100 and does not
		// remind.
		assertFalse(vars.needRemindUsrUpdate(ctx));
		assertEquals("100", p.getString("currentVersion", null));
		// One minute short of 15 days since first run gives no reminder; exactly 15 days does.
		p.edit().putString("firstRuntime", "" + (now - 15 * DAY + 60000)).commit();
		assertFalse(vars.needRemindUsrUpdate(ctx));
		p.edit().putString("firstRuntime", "" + (now - 15 * DAY)).commit();
		assertTrue(vars.needRemindUsrUpdate(ctx));
		// A cancel less than 10 days ago suppresses the reminder; at 10 days it returns.
		p.edit().putString("cancelReminderdate", "" + (now - 10 * DAY + 60000)).commit();
		assertFalse(vars.needRemindUsrUpdate(ctx));
		p.edit().putString("cancelReminderdate", "" + (now - 10 * DAY)).commit();
		assertTrue(vars.needRemindUsrUpdate(ctx));
		// A changed stored version gives no reminder and clears the cancel date, and the next call
		// still does not remind.
		p.edit().putString("currentVersion", "99").commit();
		assertFalse(vars.needRemindUsrUpdate(ctx));
		assertNull(p.getString("cancelReminderdate", null));
		assertFalse(vars.needRemindUsrUpdate(ctx));
	}

	@Test
	public void versionIsNewerWhenSoftOrDataVersionIsHigher() {
		start();
		String url = "http://" + XML1;
		// Each row holds soft version, data version and the expected result. A higher value in
		// either version is newer, so 0.9 with 101 counts and 0.9 with 99 does not.
		String[][] cases = { { "1.0", "100", "0" }, { "1.1", "100", "1" }, { "1.0", "101", "1" },
				{ "0.9", "101", "1" }, { "0.9", "99", "0" } };
		for (String[] c : cases) {
			web.put(XML1, xml(c[0], c[1]));
			assertEquals(c[0] + "/" + c[1], Integer.parseInt(c[2]), wantupdate.checkNewVersion(url));
		}
		// The package path is set from the last parsed file even when it is not newer.
		assertEquals("//sdcard//solvinixV0.9-ad-99.apk", wantupdate.newVerSDcardPath);
		web.put(XML1, "<update><softver>1.1");
		// A cut-off file and a failing address both give -2.
		assertEquals(-2, wantupdate.checkNewVersion(url));
		web.put(XML1, (String) null);
		assertEquals(-2, wantupdate.checkNewVersion(url));
	}

	@Test
	public void superLinkTextRules() {
		wifi();
		web.put(LINKS, "12345678");
		solvinix_2 a = start();
		View link = a.findViewById(R.id.tv_superLink);
		// An eight-character answer is stored as "locked" and the link stays hidden; clicks below
		// still run the check.
		waitFor(() -> "locked".equals(ctx.getSharedPreferences("solvinix_2", 0).getString("mlinks", null)));
		assertEquals(View.GONE, link.getVisibility());
		web.put(LINKS, "123456789");
		click(link);
		web.put(LINKS, "name;ftp://www.railtimes.example/x");
		click(link);
		// Neither the nine-digit answer nor a non-http target opens a page or shows a dialog.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		web.put(LINKS, (String) null);
		click(link);
		// A failing address gives the cannot-connect message, and a short answer the expired-link
		// message.
		assertEquals("无法连接到服务器!", infoText());
		web.put(LINKS, "short");
		click(link);
		assertEquals("连接已经失效 !", infoText());
	}
}
