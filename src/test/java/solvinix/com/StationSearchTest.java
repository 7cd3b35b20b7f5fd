/*
 * Exercises the station-to-station search, end to end from the main screen and directly against
 * zzcx's rules. Helpers start the app through PreRun, wait for background work by polling with
 * real sleeps and looper idling, type two stations and press a button. The outcome is either the
 * intent to the sDesk results screen or an alert dialog. Results are read from sDesk's list views
 * and its static lstImageItem, from zzcx's static ErrCode, and from the recentlines preferences.
 * All of this is shared state, so each assertion reads it right after the search that set it. The
 * station data loads once per JVM and later tests reuse it.
 */
package solvinix.com;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StationSearchTest {

	/**
	 * Checks the condition, then sleeps 10 ms and runs 100 ms of main looper time before checking
	 * again. After 600 failed checks it fails with timed out. An interrupt is ignored so the
	 * polling simply goes on.
	 */
	static void waitFor(BooleanSupplier done) {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 600);
			try { Thread.sleep(10); } catch (InterruptedException e) { }
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** PreRun loads the data (once per JVM) and opens the main screen. */
	static solvinix_2 main() {
		Activity pre = Robolectric.buildActivity(PreRun.class).setup().get();
		// A one-cell array lets the lambda keep the intent it found, because
		// getNextStartedActivity removes it from the queue.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(pre).getNextStartedActivity()) != null);
		// The main screen is built only after both the handover and the full data load, counter
		// 10, are done.
		waitFor(() -> dataLoader.dataLoadComplete.get() >= 10);
		return Robolectric.buildActivity(solvinix_2.class, next[0]).setup().get();
	}

	static Intent search(solvinix_2 m, String fz, String dz, int button) {
		((TextView) m.findViewById(R.id.tStart)).setText(fz);
		((TextView) m.findViewById(R.id.tEnd)).setText(dz);
		// Clears earlier dialogs so one left by a previous search is not taken as this search's
		// answer. The method returns the results intent, or null when the search ended in a
		// dialog.
		ShadowAlertDialog.reset();
		m.findViewById(button).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(m).getNextStartedActivity()) != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
		// a found route is stored after sDesk is started
		if (next[0] != null) waitFor(() -> m.getSharedPreferences("recentlines", 0).getAll()
				.containsValue(m.qs + "-" + m.zd));
		return next[0];
	}

	/**
	 * Calls toString on each value, so a row lacking the key throws.
	 */
	static List<String> column(List<HashMap<String, Object>> rows, String key) {
		ArrayList<String> out = new ArrayList<String>();
		for (HashMap<String, Object> row : rows) out.add(row.get(key).toString());
		return out;
	}

	/**
	 * Builds a new sDesk on every call and asks the adapter for the view at pos directly, without
	 * laying out the list.
	 */
	static View row(Intent toDesk, int pos) {
		sDesk desk = Robolectric.buildActivity(sDesk.class, toDesk).setup().get();
		ListView list = (ListView) desk.findViewById(R.id.MyListView);
		return list.getAdapter().getView(pos, null, list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a null message into the text null instead of throwing, so polling
		// can keep comparing while no message exists yet.
		return String.valueOf(shadowOf(d).getMessage());
	}

	// ---- jobs ----

	@Test
	public void searchShowsTrainsOnResultsScreen() {
		// 北京-上海 gives two trains: K101 first, leaving at 08:00 with a 15小时30分 run time, then G7.
		Intent i = search(main(), "北京", "上海", R.id.go1);
		assertEquals("上海", i.getStringExtra("dz"));
		sDesk desk = Robolectric.buildActivity(sDesk.class, i).setup().get();
		assertEquals("北京 - 上海 [共2列]", text(desk.getWindow().getDecorView(), R.id.title));
		View first = row(i, 0);
		assertEquals("K101", text(first, R.id.Sys_CC));
		assertEquals("08:00", text(first, R.id.Sys_kd));
		assertEquals("89", text(first, R.id.Sys_sit1));
		assertEquals("15小时30分", text(first, R.id.Sys_ls));
		assertEquals("G7", text(row(i, 1), R.id.Sys_CC));
	}

	@Test
	public void swapButtonSwapsStationsAndSearches() {
		solvinix_2 m = main();
		// The swap button first exchanges the two fields and then searches. The field and the
		// intent both start at 上海, and K11 comes first.
		Intent i = search(m, "北京", "上海", R.id.zzcx_btn_fx);
		assertEquals("上海", text(m.getWindow().getDecorView(), R.id.tStart));
		assertEquals("上海", i.getStringExtra("fz"));
		assertEquals("K11", text(row(i, 0), R.id.Sys_CC));
	}

	@Test
	public void sameStationTwiceGivesItsDialog() {
		// Spaces around the names are trimmed before the same-station check. The dialog uses its
		// own layout, so its text is read from usrinfo_infotext rather than from the message.
		assertNull(search(main(), " 北京", "北京 ", R.id.go1));
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发到站不能为同一站！", ((TextView) d.findViewById(R.id.usrinfo_infotext)).getText().toString());
	}

	@Test
	public void unknownStationGivesErrCodeDialog() {
		// An unknown arrival station is named in the dialog's title, not in its message.
		assertNull(search(main(), "北京", "火星", R.id.go1));
		assertEquals("无此终到站！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void noDirectTrainOffersTransferAndShowsBothLegs() {
		solvinix_2 m = main();
		assertNull(search(m, "上海", "西安", R.id.go1));
		assertEquals("无直达车次,使用中转查询?", dialogMessage());
		// Accepting the offer starts the transfer search, and its result comes later, hence the
		// wait. 南京 is passed as dzTmp, and lstImageItem holds the trains of both legs, D301, K11
		// and K5, in one list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(m).getNextStartedActivity()) != null);
		assertEquals("南京", i[0].getStringExtra("dzTmp"));
		assertEquals(Arrays.asList("D301", "K11", "K5"), column(sDesk.lstImageItem, "cc"));
		sDesk desk = Robolectric.buildActivity(sDesk.class, i[0]).setup().get();
		assertEquals("上海 - 南京(中转) - 西安 [共3列]", text(desk.getWindow().getDecorView(), R.id.title));
	}

	@Test
	public void noTransferStationSaysSo() {
		solvinix_2 m = main();
		search(m, "成都", "上海", R.id.go1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// 成都 to 上海 has neither a direct train nor a transfer station, so the message must change
		// to the no-transfer text after accepting.
		waitFor(() -> "没有可以直接中转的车站!".equals(dialogMessage()));
	}

	@Test
	public void routeSearchedAgainAfterAFailedOneShowsItsOwnTrains() {
		solvinix_2 m = main();
		search(m, "北京", "上海", R.id.go1);
		// The failed search in between must not leave its rows behind: the repeated good search
		// refills lstImageItem with K101 and G7.
		assertNull(search(m, "上海", "西安", R.id.go1));
		search(m, "北京", "上海", R.id.go1);
		assertEquals(Arrays.asList("K101", "G7"), column(sDesk.lstImageItem, "cc"));
	}

	@Test
	public void recentRoutesListFillDeleteAndNone() {
		solvinix_2 m = main();
		View recent = m.findViewById(R.id.zzcx_btn_recentline);
		recent.performClick();
		// Before any search the recent list is empty and only a toast appears.
		assertEquals("暂无历史路线!", ShadowToast.getTextOfLatestToast());
		search(m, "北京", "上海", R.id.go1);
		search(m, "郑州", "西安", R.id.go1);
		recent.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) d.findViewById(R.id.Sys_lv_recentlines);
		assertEquals(2, lv.getAdapter().getCount());
		// Position 0 holds 北京-上海 and position 1 郑州-西安, in the order searched. The click passes the
		// position, and it alone decides which route fills the fields.
		View line = lv.getAdapter().getView(1, null, lv);
		assertEquals("郑州", text(line, R.id.recentlines_star));
		lv.performItemClick(line, 0, 0);
		assertEquals("北京", text(m.getWindow().getDecorView(), R.id.tStart));
		assertEquals("上海", text(m.getWindow().getDecorView(), R.id.tEnd));
		recent.performClick();
		// Delete-all empties the list, so the next open falls back to the empty toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_deleteAll).performClick();
		assertEquals("已经清空了历史路线", ShadowToast.getTextOfLatestToast());
		recent.performClick();
		assertEquals("暂无历史路线!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recentRouteRunsItsSearch() {
		solvinix_2 m = main();
		search(m, "郑州", "西安", R.id.go1);
		search(m, "北京", "上海", R.id.go1);
		m.findViewById(R.id.zzcx_btn_recentline).performClick();
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.Sys_lv_recentlines);
		// Position 0 is 郑州-西安, the first route searched. The click only fills the fields, so go1
		// must still be pressed for the search to run.
		lv.performItemClick(null, 0, 0);
		m.findViewById(R.id.go1).performClick();
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(m).getNextStartedActivity()) != null);
		assertEquals("郑州", i[0].getStringExtra("fz"));
		assertEquals("Z19", text(row(i[0], 0), R.id.Sys_CC));
	}

	static List<String> suggest(ListAdapter a) {
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) out.add(a.getItem(i).toString());
		return out;
	}

	@Test
	public void typingSuggestsStations() {
		AutoCompleteTextView start = (AutoCompleteTextView) main().findViewById(R.id.tStart);
		start.setText("bj");
		// Filtering is asynchronous, so the count is polled. bj matches by station code and gives
		// 北京 and 北京西; 西 matches only names starting with it, so 北京西 is left out.
		waitFor(() -> start.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("北京", "北京西"), suggest(start.getAdapter()));
		start.setText("西");
		waitFor(() -> start.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("西安"), suggest(start.getAdapter()));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void padScreenUsesPadRows() {
		View first = row(search(main(), "北京", "上海", R.id.go1), 1);
		assertEquals("G7", text(first, R.id.pad_cc));
		assertEquals("—", text(first, R.id.pad_yz));
		assertEquals("395", text(first, R.id.pad_ed));
		assertEquals("北京-上海", text(first, R.id.pad_sfzd));
	}

	// ---- rules ----

	@Test
	public void rowsCarryEveryFieldAndAreOrderedByDeparture() {
		// Called only so that the data is loaded; zzcx.search is then run on the test thread.
		main();
		ArrayList<HashMap<String, Object>> rows = zzcx.search("郑州", "西安");
		// cctk order is K1, K5, Z19 (Z19 leaves 郑州 on its second day); rows go by departure time.
		assertEquals(Arrays.asList("Z19", "K1", "K5"), column(rows, "cc"));
		HashMap<String, Object> z19 = rows.get(0);
		// Every key listed in fd_ZZCX_full_caps must have a value on the row.
		for (String key : zdxs.fd_ZZCX_full_caps) assertNotNull(key, z19.get(key));
		assertEquals(Arrays.asList("03:00", "03:10", "09:00", "511", "05小时50分", "北京", "西安", "空调特快"),
				Arrays.asList(z19.get("dd"), z19.get("kd"), z19.get("dd1"), z19.get("lc"), z19.get("ls"),
						z19.get("sfz"), z19.get("zdz"), z19.get("dj")));
		// ksrq and kxzq stay integers, not strings.
		assertEquals(20120101, z19.get("ksrq"));
		assertEquals(2, z19.get("kxzq"));
		assertEquals(Arrays.asList("31", "-"), Arrays.asList(z19.get("yz"), z19.get("d1")));
		// GTJJ trains sell only d2/d1; a journey past midnight counts the day offset.
		HashMap<String, Object> g7 = zzcx.search("北京", "上海").get(1);
		assertEquals(Arrays.asList("-", "-", "395", "633"),
				Arrays.asList(g7.get("yz"), g7.get("rwx"), g7.get("d2"), g7.get("d1")));
		// 上海 to 北京 runs past midnight and still comes out as 16小时00分.
		assertEquals("16小时00分", zzcx.search("上海", "北京").get(0).get("ls"));
		assertEquals("普快", zzcx.search("北京", "济南").get(1).get("dj"));
	}

	@Test
	public void errCodeNamesTheUnknownStations() {
		main();
		// ErrCode is 1 for an unknown departure, 2 for an unknown arrival, 3 when both are unknown
		// and 0 otherwise. Only 北京-上海 returns rows, 2 of them; 上海-西安 is known but has no direct
		// train.
		String[][] pairs = {{"火星", "上海"}, {"北京", "火星"}, {"火星", "月球"}, {"上海", "西安"}, {"北京", "上海"}};
		int[] codes = {1, 2, 3, 0, 0};
		for (int i = 0; i < pairs.length; i++) {
			int n = zzcx.search(pairs[i][0], pairs[i][1]).size();
			assertEquals(pairs[i][0] + pairs[i][1], codes[i], zzcx.ErrCode);
			assertEquals(i == 4 ? 2 : 0, n);
		}
	}

	/**
	 * searchByTransfer returns station indexes; this maps them back to names so sets can be
	 * compared regardless of order.
	 */
	static HashSet<String> names(HashSet<Short> idx) {
		HashSet<String> out = new HashSet<String>();
		for (Short s : idx) out.add(zzcx.getZMHZSYByCCTKSY(s));
		return out;
	}

	@Test
	public void transferStationsAndLegDistances() {
		main();
		assertEquals(new HashSet<String>(Arrays.asList("南京", "北京")), names(zzcx.searchByTransfer("上海", "西安")));
		// fz and dz themselves are never offered.
		assertEquals(new HashSet<String>(Arrays.asList("天津", "济南", "南京")),
				names(zzcx.searchByTransfer("北京", "上海")));
		assertTrue(zzcx.searchByTransfer("成都", "上海").isEmpty());
		// Each pair is checked as returned: 上海-南京 gives 303 and 2, 南京-西安 1206 and 1, 北京-西安 1200
		// and 1.
		assertArrayEquals(new int[] {303, 2}, zzcx.getMinDistance("上海", "南京"));
		assertArrayEquals(new int[] {1206, 1}, zzcx.getMinDistance("南京", "西安"));
		assertArrayEquals(new int[] {1200, 1}, zzcx.getMinDistance("北京", "西安"));
	}

	/**
	 * The filter runs asynchronously. Its listener sets a flag that waitFor polls before the
	 * adapter's items are read.
	 */
	static List<String> filter(CityAdapter<String> a, String typed) {
		boolean[] done = new boolean[1];
		a.getFilter().filter(typed, count -> done[0] = true);
		waitFor(() -> done[0]);
		return suggest(a);
	}

	@Test
	public void suggestionsMatchCodePrefixOrNamePrefix() {
		main();
		CityAdapter<String> a = new CityAdapter<String>(solvinix_2.sFrm, R.layout.dropdown_item,
				zdxs.myVars.autocomplete_hz, zdxs.myVars.autocomplete_zm);
		// Codes match by prefix regardless of case, so BJ and bjx both work. Names match only from
		// their first character, so 北京 finds both stations while 京 finds none, and q matches
		// nothing.
		assertEquals(Arrays.asList("北京", "北京西"), filter(a, "BJ"));
		assertEquals(Arrays.asList("北京西"), filter(a, "bjx"));
		assertEquals(Arrays.asList("西安"), filter(a, "x"));
		assertEquals(Arrays.asList(), filter(a, "q"));
		assertEquals(Arrays.asList("北京", "北京西"), filter(a, "北京"));
		assertEquals(Arrays.asList(), filter(a, "京"));
	}
}
