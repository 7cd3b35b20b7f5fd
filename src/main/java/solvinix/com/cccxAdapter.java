/*
 * Adapter for a list of timed rows that marks where the present time falls and says how soon the
 * next one comes. For each row after the first, getView checks whether the clock time taken when
 * the adapter was built lies between that row's "ds" and "fs" values, or else between the previous
 * row's "fs" and this row's "ds". A matching row has three text fields blanked and a flag icon and
 * label shown: an arrival label for the first case, minutes left for the second. The private
 * helpers do all the time arithmetic on "HH:mm" strings and handle ranges that cross midnight.
 */
package solvinix.com;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jacp.menu.view.RotateableView;

import java.util.List;
import java.util.Map;

public class cccxAdapter extends SimpleAdapter {
	/**
	 * These fields are scratch state that each getView call overwrites, so they are valid only
	 * during that call.
	 */
	View view = null;
	Map<String, String> dataset=null;
	String start;
	int color_bkg = Color.WHITE;
	int justInTime = 0;
	RotateableView image = null;
	Context mContext=null;
	/**
	 * Captured once when the adapter is built, so every row's in-range check uses that minute,
	 * while the minutes-left text in getView reads the clock again.
	 */
	String currentTime = vars.getCurrentDateTime(System.currentTimeMillis(), "HH:mm");

	public cccxAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.mContext=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		view = super.getView(position, convertView, parent);
		// Reset on every call because recycled views would otherwise keep the previous row's flag.
		justInTime = 0;
		// Row 0 is never marked, because the gap check reads the row before it.
		if (position > 0) {
			dataset = (Map<String, String>) super.getItem(position);
			start=dataset.get("ds").toString();
			if (inThisTime(start, dataset.get("fs").toString(), currentTime))
				justInTime = 1;
			else {
				// Not inside this row's own span, so test the gap from the previous row's "fs" to
				// this row's "ds".
				dataset = (Map<String, String>) super.getItem(position - 1);
				if (inThisTime(dataset.get("fs").toString(), start, currentTime)) {
					justInTime = 2;
				}
			}
		}

		if (justInTime > 0) {
			TextView tv_WDZX = (TextView) view.findViewById(R.id.BJ_CCCX_Scr2_zx);
			tv_WDZX.setText("");
			TextView tv_WDLS = (TextView) view.findViewById(R.id.BJ_CCCX_Scr2_ls);
			tv_WDLS.setText("");
			TextView tv_WDSS = (TextView) view.findViewById(R.id.BJ_CCCX_Scr2_ss);
			tv_WDSS.setText("");

			TextView tv_timeRemains = (TextView) view.findViewById(R.id.flag_timesRemain);
			if (justInTime == 1)
				tv_timeRemains.setText("进站");
			else {
				// Minutes are counted from the text now shown in the ds field, against a fresh
				// clock reading rather than currentTime.
				int minutes = timesRemain(((TextView) view.findViewById(R.id.BJ_CCCX_Scr2_ds)).getText().toString(), vars.getCurrentDateTime(System.currentTimeMillis(), "HH:mm"));
				tv_timeRemains.setText(minutes + "分钟");
			}
			tv_timeRemains.setVisibility(View.VISIBLE);

			image = (RotateableView) view.findViewById(R.id.flag_inTheTime);
			image.setVisibility(View.VISIBLE);
		} else {
			image = (RotateableView) view.findViewById(R.id.flag_inTheTime);
			image.setVisibility(View.GONE);
			((TextView)view.findViewById(R.id.flag_timesRemain)).setVisibility(View.GONE);
		}
		return view;
	}
    public long getItemId(int position) {
    	return position;
    }
    
	/**
	 * Turns "HH:mm" into "HHmm" so that firstBig can compare times as plain integers, e.g. "08:30"
	 * becomes "0830", which is 830.
	 */
	private String formatTime_direct(String time) {
		return time.substring(0, 2) + time.substring(3, 5);
	}

	/**
	 * Minutes since midnight, e.g. "08:30" gives 8*60+30 = 510; expects two-digit hours and
	 * minutes around a separator at index 2.
	 */
	private int minCount(String time) {
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5));
	}

	private boolean firstBig(String first, String second) {
		return Integer.parseInt(first) >= Integer.parseInt(second);
	}

	/**
	 * 判断当前时间是否在 ds 与 cs 两个时刻之间(可跨天)
	 */
	private boolean inThisTime(String ds, String cs, String nowTime) {
		boolean re = false;
		// When cs is earlier than ds, the span wraps past midnight and cs is moved to the next day
		// by adding 1440 minutes.
		if (firstBig(formatTime_direct(cs), formatTime_direct(ds))) { // 同一天
			if (minCount(nowTime)>=minCount(ds)&& minCount(nowTime)<=minCount(cs)) {
				re = true;
			}
		} else {
			// In the wrapped case, a time at or after ds counts as inside, since it is still
			// before the next-day cs.
			if (firstBig(formatTime_direct(nowTime), formatTime_direct(ds))) { // 同一天
				int min_now=minCount(nowTime);
				int min_ds=(24*60+minCount(cs));
				if (min_now<=min_ds) re=true;
			}

			else {
				// Times before ds are shifted into the next day, e.g. ds 23:50 (1430), cs 00:10
				// (1450), now 00:05 (1445) gives 1445, which lies in 1430..1450, so true.
				int min_now=24*60+minCount(nowTime);
				int min_ds=(24*60+minCount(cs));
				if (min_now<=min_ds&& min_now>=minCount(ds)) re=true;
			}

		}

		return re;
	}

	/**
	 * Minutes from nowTime until ds. If ds is at or before now it counts as tomorrow, e.g. ds
	 * 00:10 at now 23:55 gives 10+1440-1435 = 15; an equal time gives 1440.
	 */
	private int timesRemain(String ds, String nowTime) {
		int myds = minCount(ds);
		if (firstBig(formatTime_direct(nowTime), formatTime_direct(ds))) { // 跨天了
			myds += 24*60;
		}
		return myds - minCount(nowTime);

	}
}
