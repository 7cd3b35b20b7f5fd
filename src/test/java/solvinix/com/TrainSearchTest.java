/*
 * Covers the train-number and station searches started from the main screen, the stop list they
 * lead to, and the adapters that flag a train's position against the local clock. start() boots
 * through PreRun and waits for both the handover and the data load. search() types into a field,
 * taps its button and polls for the next activity. Several cases call cccx, czcx and
 * SCR_CCCX.convert2CCinfo directly and read their static results: myCClist, myCCdetails, RunOut
 * and CzcxInfo. Cases that depend on the time shift the JVM default time zone with clockAt, and
 * restoreZone puts the original back after each test.
 */
package solvinix.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class TrainSearchTest {
	/**
	 * Captured once at class load, so every test restores the zone that was in force before any
	 * clockAt.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();
	private solvinix_2 main;

	@After
	public void restoreZone() {
		// Runs after each test so one test's clockAt cannot leak into the next.
		TimeZone.setDefault(ZONE);
	}

	// Moves the default time zone so that the local clock reads hh:mm now.
	private static void clockAt(int hh, int mm) {
		// now is the UTC time of day in milliseconds. The offset is target minus now, with a day
		// added so the value stays positive, and half a day added before the % and subtracted
		// after, which keeps it within ±12 h. Example: now 20:00, target 06:00 gives
		// 6h-20h+24h+12h = 22h, 22h % 24h = 22h, minus 12h is +10h, and 20:00 plus 10 h reads
		// 06:00.
		long day = 24 * 3600000L, now = System.currentTimeMillis() % day;
		TimeZone.setDefault(new SimpleTimeZone(
				(int) (((hh * 60 + mm) * 60000L - now + day + day / 2) % day - day / 2), "T"));
	}

	/**
	 * A real 10 ms sleep lets background threads move on; 100 ms of looper time then runs whatever
	 * they posted.
	 */
	private static void idle() throws InterruptedException {
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
	}

	// Starts the app as a user does: PreRun loads the data (once per JVM) and opens the main screen.
	private void start() throws Exception {
		Activity pre = Robolectric.buildActivity(PreRun.class).setup().get();
		Intent next = null;
		// Allows up to 3000 rounds, about 30 s of sleep, until the intent has been seen and the
		// counter reaches 10. The intent is kept once found, because the shadow's queue hands it
		// out only once.
		for (int i = 0; i < 3000 && (next == null || dataLoader.dataLoadComplete.get() < 10); i++) {
			idle();
			if (next == null) next = shadowOf(pre).getNextStartedActivity();
		}
		main = Robolectric.buildActivity(solvinix_2.class, next).setup().get();
	}

	// Types into a field, taps its button and returns the activity the search opens (or null).
	private Intent search(int field, int button, String text) throws Exception {
		((EditText) main.findViewById(field)).setText(text);
		main.findViewById(button).performClick();
		Intent next = null;
		// Allows up to 100 rounds; null means nothing was opened, as when the search shows a
		// dialog instead.
		for (int i = 0; i < 100 && next == null; i++) {
			idle();
			next = shadowOf(main).getNextStartedActivity();
		}
		return next;
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// Fails at once if the search opened a different screen than the caller expects.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	// Texts of one view in every row of a list.
	private static List<String> column(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(text(list.getAdapter().getView(i, null, list), id));
		return out;
	}

	private SCR_CCCX trains(String input) throws Exception {
		start();
		return open(SCR_CCCX.class, search(R.id.txt_ccmc, R.id.go2, input));
	}

	@Test
	public void knownTrainNumberListsThatTrain() throws Exception {
		SCR_CCCX scr = trains("K101");
		// The title keeps its trailing space and the count in brackets.
		assertEquals("车次查询 |K101 符合条件  [共1列] ", text(scr.getWindow().getDecorView(), R.id.title));
		ListView list = (ListView) scr.findViewById(R.id.CCCX_SCR1_list);
		assertEquals(Arrays.asList("车次：K101"), column(list, R.id.BJ_CCCX_cc));
		assertEquals(Arrays.asList("始终：北京-上海"), column(list, R.id.BJ_CCCX_sfzd));
	}

	@Test
	public void prefixListsEveryMatchInNumberOrder() throws Exception {
		ListView list = (ListView) trains("K1").findViewById(R.id.CCCX_SCR1_list);
		// Prefix K1 matches K1, K101 and K11 in this order, numbered from 1 in the xh column.
		assertEquals(Arrays.asList("车次：K1", "车次：K101", "车次：K11"), column(list, R.id.BJ_CCCX_cc));
		assertEquals(Arrays.asList("1", "2", "3"), column(list, R.id.BJ_CCCX_xh));
	}

	@Test
	public void lowerCaseLetterIsUpperCased() throws Exception {
		ListView list = (ListView) trains("g7").findViewById(R.id.CCCX_SCR1_list);
		assertEquals(Arrays.asList("车次：G7"), column(list, R.id.BJ_CCCX_cc));
	}

	// CheckCCVal: 1 to 5 characters, all digits or a known letter followed by digits only.
	@Test
	public void badTrainNumbersSayNoSuchTrain() throws Exception {
		start();
		for (String bad : new String[] {"X12", "K", "K1A", "123456", "", "KK1"}) {
			// Each bad input must open nothing and show the no-such-train message. The dialog is
			// dismissed so the next input's dialog is the latest one.
			assertNull(bad, search(R.id.txt_ccmc, R.id.go2, bad));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(bad, "没有此车次！", shadowOf(d).getMessage().toString());
			d.dismiss();
		}
		// An all-digit number of four characters passes the check and opens results.
		assertNotNull(search(R.id.txt_ccmc, R.id.go2, "1461"));
	}

	@Test
	public void tapTrainShowsStopsWithSpeeds() throws Exception {
		// Pins the local clock to 06:00 before the stop list is built.
		clockAt(6, 0);
		SCR_CCCX scr = trains("K101");
		shadowOf((ListView) scr.findViewById(R.id.CCCX_SCR1_list)).performItemClick(0);
		ActivityCC cc = open(ActivityCC.class, shadowOf(scr).getNextStartedActivity());
		// Lets any work the stop screen posted finish before its list is read.
		idle();
		assertEquals("K101", text(cc.getWindow().getDecorView(), R.id.title));
		ListView stops = (ListView) cc.findViewById(R.id.CCCX_SCR2_list);
		assertEquals(Arrays.asList("北京", "天津", "济南", "南京", "上海"), column(stops, R.id.BJ_CCCX_Scr2_cz));
		// 137 km in 90 minutes is 91 km/h; the origin has no speed.
		assertEquals(Arrays.asList("-", "91", "105", "99", "87"), column(stops, R.id.BJ_CCCX_Scr2_ss));
		ArrayList<View> close = new ArrayList<View>();
		// The close button is found by its text rather than an id.
		cc.getWindow().getDecorView().findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_TEXT);
		close.get(0).performClick();
		assertTrue(cc.isFinishing());
	}

	private static PopupWindow pressMenu(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// Returns the latest popup the application's shadow has recorded, which is the menu the
		// key press just opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void menuKeyOpensMenuWhoseBackClosesTheList() throws Exception {
		SCR_CCCX scr = trains("K5");
		PopupWindow first = pressMenu(scr);
		assertTrue(first.isShowing());
		// Lets the popup finish showing before keys are sent to it.
		idle();
		// The menu key again closes it by itself (hideMenu), so the next press builds a new one.
		first.getContentView().getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(first.isShowing());
		PopupWindow menu = pressMenu(scr);
		assertNotSame(first, menu);
		idle();
		// The menu content is a grid whose first cell is 返回. Clicking it must dismiss the popup
		// and also finish the screen.
		GridView grid = (GridView) menu.getContentView();
		TextView item = (TextView) grid.getChildAt(0);
		assertEquals("返回", item.getText().toString());
		grid.performItemClick(item, 0, 0);
		assertFalse(menu.isShowing());
		assertTrue(scr.isFinishing());
	}

	@Test
	public void stationListsItsTrainsAndTapShowsThatTrainsStops() throws Exception {
		start();
		SCR_CZCX scr = open(SCR_CZCX.class, search(R.id.txt_czmc, R.id.go3, "郑州"));
		assertEquals("车站查询 |郑州 过往车次  [共4列] ", text(scr.getWindow().getDecorView(), R.id.title));
		ListView list = (ListView) scr.findViewById(R.id.CCCX_SCR1_list);
		// 郑州 has 4 rows, and the through train appears once as T1/T4.
		assertEquals(Arrays.asList("K1", "K5", "T1/T4", "Z19"), column(list, R.id.BJ_CZCX_cc));
		shadowOf(list).performItemClick(2);
		ActivityCC cc = open(ActivityCC.class, shadowOf(scr).getNextStartedActivity());
		ListView stops = (ListView) cc.findViewById(R.id.CCCX_SCR2_list);
		// The stop list is filled after the screen opens, so its adapter is polled for up to 100
		// rounds.
		for (int i = 0; i < 100 && stops.getAdapter() == null; i++)
			idle();
		assertEquals("T1", text(cc.getWindow().getDecorView(), R.id.title));
		assertEquals(Arrays.asList("北京", "郑州", "武汉", "广州"), column(stops, R.id.BJ_CCCX_Scr2_cz));
	}

	// czcx: one row per stop at the station, in departure order (next-day departures last).
	@Test
	public void czcxRowsFollowDepartureOrder() throws Exception {
		start();
		// run() is called on the test thread, so CzcxInfo is complete when it returns.
		new czcx("北京").run();
		List<String> names = new ArrayList<String>();
		for (String[] r : czcx.CzcxInfo) names.add(r[0]);
		assertEquals(Arrays.asList("K101", "G7", "T1/T4", "1461", "Z19", "K11"), names);
		// A row holds the name, route, station, arrival, departure, the text from zzcx.lcdj and a
		// last field that is 1 for K11 and 0 for 1461.
		assertEquals(Arrays.asList("K11", "上海 - 北京", "北京", "10:00", "10:00", zzcx.lcdj((short) 2, true), "1"),
				Arrays.asList(czcx.CzcxInfo.get(5)));
		assertEquals("0", czcx.CzcxInfo.get(3)[6]);
		// An unknown station leaves CzcxInfo empty rather than keeping the previous rows.
		new czcx("火星").run();
		assertTrue(czcx.CzcxInfo.isEmpty());
	}

	private static List<String> find(String input, int prefix, int all) {
		new cccx(input, prefix, all).run();
		List<String> names = new ArrayList<String>();
		for (String[] t : solvinix_2.myCClist) names.add(t[0]);
		// RunOut, myCClist and myCCdetails must all agree with the number of trains found.
		assertEquals(names.size(), cccx.RunOut);
		assertEquals(names.size(), solvinix_2.myCCdetails.size());
		return names;
	}

	@Test
	public void cccxMatchesByPrefixOrExactNumber() throws Exception {
		start();
		// Traced with these flags: k1 is upper-cased and only K1 matches; T gives T1 alone; T4 is
		// found by itself although the station list shows it as T1/T4; the unknown K9 gives an
		// empty list.
		assertEquals(Arrays.asList("K1"), find("k1", 0, 1));
		assertEquals(Arrays.asList("K1"), find("K1", 1, 0));
		assertEquals(Arrays.asList("T1"), find("T", 1, 1));
		assertEquals(Arrays.asList("T4"), find("T4", 0, 0));
		assertEquals(Arrays.asList(), find("K9", 1, 1));
		find("K11", 0, 0);
		assertEquals(Arrays.asList("K11", "上海-北京", zzcx.lcdj((short) 2, true)), Arrays.asList(solvinix_2.myCClist.get(0)));
		// myCCdetails keeps each train's stops as comma text. K11's stop 2 is 济南, arriving 04:30,
		// leaving 04:40, at 966 km on day offset 1.
		assertEquals("K11,3,济南,04:30,04:40,966,1", solvinix_2.myCCdetails.get(0).get(2));
	}

	@Test
	public void convert2CCinfoGivesSpeedsAndDayNames() {
		// Speed is the distance gained over the time from the previous stop's departure to this
		// arrival, with day offsets counted. 乙: 100 km in 50 min gives 120. 丙: 60 km from 00:10 to
		// 01:10 gives 60. 丁: 40 km over exactly one day gives 1.67, rounded to 2. Offsets 0, 1 and
		// 2 read 当天, 次日 and 3日.
		Vector<String[]> rows = SCR_CCCX.convert2CCinfo(new ArrayList<String>(Arrays.asList(
				"A,1,甲,23:00,23:00,0,0",
				"A,2,乙,23:50,00:10,100,1", // arrives before midnight: 100 km in 50 minutes
				"A,3,丙,01:10,01:20,160,1",
				"A,4,丁,01:20,01:30,200,2"))); // 40 km in a whole day
		List<String> days = new ArrayList<String>(), speeds = new ArrayList<String>();
		for (String[] r : rows) {
			days.add(r[5]);
			speeds.add(r[6]);
		}
		assertEquals(Arrays.asList("当天", "次日", "次日", "3日"), days);
		assertEquals(Arrays.asList("-", "120", "60", "2"), speeds);
	}

	private static View item(SimpleAdapter a, int position) {
		// Each call gets a new ListView as parent, so no recycled view is reused.
		return a.getView(position, null, new ListView(RuntimeEnvironment.getApplication()));
	}

	private static List<Map<String, ?>> rows(String[] keys, String[][] vals) {
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		for (String[] v : vals) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			// Missing trailing values would throw here: each row must be at least as long as keys.
			for (int i = 0; i < keys.length; i++) m.put(keys[i], v[i]);
			data.add(m);
		}
		return data;
	}

	// The flag cccxAdapter gives each stop at hh:mm: "进站" while stopped there, else minutes to it.
	private static List<String> flags(int hh, int mm, String... times) {
		// Only the arrival and departure times vary between stops; every other field is fixed.
		clockAt(hh, mm);
		String[][] vals = new String[times.length / 2][];
		for (int i = 0; i < vals.length; i++)
			vals[i] = new String[] {"" + i, "站", times[2 * i], times[2 * i + 1], "0", "当天", "-"};
		cccxAdapter a = new cccxAdapter(RuntimeEnvironment.getApplication(), rows(zdxs.fd_CCCX_SCR2_keyflds, vals),
				R.layout.cccx_scr2_item, zdxs.fd_CCCX_SCR2_keyflds, zdxs.fd_CCCX_SCR2_ViewIds);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < vals.length; i++) {
			View v = item(a, i);
			// Joins the two texts when the flag panel is visible and adds an empty string when it
			// is hidden.
			out.add(v.findViewById(R.id.flag_inTheTime).getVisibility() == View.VISIBLE
					? text(v, R.id.flag_timesRemain) + text(v, R.id.BJ_CCCX_Scr2_ss) : "");
		}
		return out;
	}

	@Test
	public void cccxAdapterFlagsTheStopTheTrainIsAtOrHeadingFor() {
		String[] t = {"10:00", "10:00", "10:30", "10:40", "11:10", "11:10"};
		// Stops at 10:00, 10:30-10:40 and 11:10. At 10:35 the train stands at stop 2; at 10:50 it
		// is 20 min from stop 3; at 10:00 it is 30 min from stop 2; at 11:11 it is past the end,
		// so nothing is flagged.
		assertEquals(Arrays.asList("", "进站", ""), flags(10, 35, t));
		assertEquals(Arrays.asList("", "", "20分钟"), flags(10, 50, t));
		assertEquals(Arrays.asList("", "30分钟", ""), flags(10, 0, t));
		assertEquals(Arrays.asList("", "", ""), flags(11, 11, t));
		// Across midnight, 23:50 is 30 min before a 00:20 arrival, and 00:05 falls inside a
		// 23:50-00:10 stop.
		assertEquals(Arrays.asList("", "30分钟"), flags(23, 50, "23:00", "23:40", "00:20", "00:30"));
		assertEquals(Arrays.asList("", "进站"), flags(0, 5, "23:00", "23:00", "23:50", "00:10"));
	}

	// czcxAdapter: the panel shows a stop due within the hour; the tag marks a train without air-conditioning.
	@Test
	public void czcxAdapterShowsStopsDueWithinTheHour() {
		clockAt(9, 40);
		// At 09:40: row 0 (09:30-09:45) is in the station; row 1 arrives in 5 min; row 2 at 10:40
		// is exactly 60 min away and is still shown; row 3 at 10:41 is beyond the hour; row 4 has
		// already left.
		String[][] vals = {{"09:30", "09:45", "1"}, {"09:45", "09:50", "0"}, {"10:40", "10:45", "1"},
				{"10:41", "10:45", "1"}, {"09:00", "09:10", "1"}};
		String[][] full = new String[vals.length][];
		for (int i = 0; i < vals.length; i++)
			full[i] = new String[] {"" + i, "K1", "甲 - 乙", "丙", vals[i][0], vals[i][1], "快速", vals[i][2]};
		czcxAdapter a = new czcxAdapter(RuntimeEnvironment.getApplication(), rows(zdxs.fd_CZCX_SCR1_keyflds, full),
				R.layout.czcx_scr1_item, zdxs.fd_CZCX_SCR1_keyflds, zdxs.fd_CZCX_SCR1_ViewIds);
		List<String> panels = new ArrayList<String>();
		List<Boolean> tags = new ArrayList<Boolean>();
		for (int i = 0; i < vals.length; i++) {
			View v = item(a, i);
			panels.add(v.findViewById(R.id.BJ_CZCX_PNL_AlmostArrive).getVisibility() == View.VISIBLE
					? text(v, R.id.BJ_CZCX_almostArrive) : "");
			tags.add(v.findViewById(R.id.BJ_CZCX_airFlag_image).getVisibility() == View.VISIBLE);
		}
		assertEquals(Arrays.asList(" 进站 ", "05分钟", "60分钟", "", ""), panels);
		// Only row 1, whose last field is 0, shows the tag.
		assertEquals(Arrays.asList(false, true, false, false, false), tags);
	}
}
