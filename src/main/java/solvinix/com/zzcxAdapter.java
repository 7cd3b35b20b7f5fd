/*
 * Extends SimpleAdapter so each train row is bound as usual and then adjusted for the layout in
 * use. In the small-screen layouts it shows the first seat class that has a price and flags rows
 * whose stations are the origin or terminal. In the pad layouts it fills every cell from the row
 * map and shows a dash glyph where a seat has no value. The train status view is then disabled and
 * relabelled when tickets are not yet on sale or the train does not run daily. The fields are
 * scratch state that each getView call overwrites.
 */
package solvinix.com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class zzcxAdapter extends SimpleAdapter {

	/**
	 * Holds the current row's map, reassigned at the start of every getView.
	 */
	Map<String, ?> data;// 定义ListView的数据源
	int KXZQ = 0;// 规律开行, 等于1为每日开行,其它为非每日开行
	/**
	 * Stored as a yyyyMMdd integer, so integer order matches calendar order and it compares
	 * directly with the row's ksrq.
	 */
	int Today = 0; // 当前日期，在构建器中赋值，在getView中使用，避免每次循环都要执行
	Object YP = null;// 余票字段的值
	View tTrainDJ = null;// 车次状态视图
	TextView tv_yp = null;// 余票
	int lytID;// 视图layout id
	/**
	 * Kept so getView can read raw values such as ksrq and kxzq, which it casts to Integer.
	 */
	List<? extends Map<String, ?>> Realdata;

	public zzcxAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		lytID = resource;
		Realdata = data;
		Today = Integer.parseInt(vars.getCurrentDateTime(
				System.currentTimeMillis(), "yyyyMMdd"));

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class binds the from/to texts first, and the code below reads those bound texts
		// back.
		View view = super.getView(position, convertView, parent);

		data = Realdata.get(position);
		tTrainDJ = view.findViewById(R.id.Sys_CCDJ);
		if (tTrainDJ != null)
			tTrainDJ.setEnabled(true);

		switch (lytID) {
		case (R.layout.zzcx_form_1_sm):
		case (R.layout.zzcx_form_2_sm_big): {
			// Runs before Sys_sit1 is overwritten, because getPrice reads the hard-seat text from
			// it.
			String capXpj[] = getPrice(view);
			((TextView) view.findViewById(R.id.Sys_sitCaption))
					.setText(capXpj[0]);
			((TextView) view.findViewById(R.id.Sys_sit1)).setText(capXpj[1]);

			// Flags are cleared in the else branches because a recycled row view keeps the
			// previous row's image.
			if (((TextView) view.findViewById(R.id.Sys_SF)).getText().equals(
					((TextView) view.findViewById(R.id.Sys_kz)).getText())) {
				((ImageView) view.findViewById(R.id.Sys_flag_sf))
						.setImageResource(R.drawable.railway_begin);
			} else {
				((ImageView) view.findViewById(R.id.Sys_flag_sf))
						.setImageDrawable(null);
			}
			if (((TextView) view.findViewById(R.id.Sys_ZD)).getText().equals(
					((TextView) view.findViewById(R.id.Sys_dz)).getText())) {
				((ImageView) view.findViewById(R.id.Sys_flag_zd))
						.setImageResource(R.drawable.railway_end);
			} else {
				((ImageView) view.findViewById(R.id.Sys_flag_zd))
						.setImageDrawable(null);
			}
		}
			break;
		case (R.layout.zzcx_form_3_pad_small):
		case (R.layout.zzcx_form_4_pad_big):
		case (R.layout.zzcx_form_3_pad_small_pad):
		case (R.layout.zzcx_form_4_pad_big_pad): {
			// Replaces the "-" placeholder in the seat cells.
			String defaultText = "—";
			// In pad layouts, pad_lcdj replaces Sys_CCDJ as the status view that the sale-date
			// check below edits.
			tTrainDJ = view.findViewById(R.id.pad_lcdj);
			tTrainDJ.setEnabled(true);
			((TextView) view.findViewById(R.id.pad_cc)).setText(data.get("cc")
					.toString());
			((TextView) view.findViewById(R.id.pad_sfzd)).setText(data
					.get("sfz").toString()
					+ "-"
					+ data.get("zdz").toString());
			((TextView) tTrainDJ).setText(data.get("dj").toString());
			((TextView) view.findViewById(R.id.pad_fz)).setText(data.get("fz")
					.toString());// 发站
			((TextView) view.findViewById(R.id.pad_fs)).setText(data.get("kd")
					.toString());// 发车时间
			((TextView) view.findViewById(R.id.pad_dz)).setText(data.get("dz")
					.toString());// 到站
			((TextView) view.findViewById(R.id.pad_ds)).setText(data.get("dd1")
					.toString());// 到达时间
			((TextView) view.findViewById(R.id.pad_lc)).setText(data.get("lc")
					.toString());
			((TextView) view.findViewById(R.id.pad_ls))
					.setText(zdxs.myVars.time2shortTime(data.get("ls").toString()));

			((TextView) view.findViewById(R.id.pad_yz))
					.setText(zdxs.myVars.ReplaceString(data.get("yz").toString(),
							"-", defaultText, true));
			((TextView) view.findViewById(R.id.pad_rz))
					.setText(zdxs.myVars.ReplaceString(data.get("rz").toString(),
							"-", defaultText, true));
			((TextView) view.findViewById(R.id.pad_ed))
					.setText(zdxs.myVars.ReplaceString(data.get("d2").toString(),
							"-", defaultText, true));
			((TextView) view.findViewById(R.id.pad_yd))
					.setText(zdxs.myVars.ReplaceString(data.get("d1").toString(),
							"-", defaultText, true));
			((TextView) view.findViewById(R.id.pad_yw))
					.setText(zdxs.myVars.ReplaceString(
							data.get("yws").toString() + ","
									+ data.get("ywz").toString() + ","
									+ data.get("ywx").toString(), "-,-,-",
							defaultText, true));
			((TextView) view.findViewById(R.id.pad_rw))
					.setText(zdxs.myVars.ReplaceString(data.get("rws").toString()
							+ "," + data.get("rwx").toString(), "-,-", defaultText,
							true));

			ImageView flg_sf = (ImageView) view.findViewById(R.id.pad_img_sf);
			ImageView flg_zd = (ImageView) view.findViewById(R.id.pad_img_zd);
			// Shows the begin flag when the train's origin equals the departure station, and the
			// end flag when its terminal equals the arrival station.
			if (data.get("sfz").toString().equals(data.get("fz").toString())) {
				flg_sf.setImageResource(R.drawable.railway_begin);
			} else {
				flg_sf.setImageDrawable(null);
			}
			if (data.get("zdz").toString().equals(data.get("dz").toString())) {
				flg_zd.setImageResource(R.drawable.railway_end);
			} else {
				flg_zd.setImageDrawable(null);
			}
		}

			break;
		default:

			break;
		}

		// 判断售票日期,不在情况下,显示开售日期
		int KSRQ = (Integer) data.get("ksrq");
		// Sale is open once today's integer date reaches ksrq.
		if (Today >= KSRQ) {
			KXZQ = (Integer) data.get("kxzq");
			// Any kxzq other than 1 replaces the dj text with "非每日开" and greys out the view.
			if (KXZQ != 1) {
				tTrainDJ.setEnabled(false);
				((TextView) tTrainDJ).setText("非每日开");
			}
		} else {
			tTrainDJ.setEnabled(false);
			// ksrq is read as yyyyMMdd, so characters 4–6 give the month and 6–8 the day for the
			// "月…日" label.
			String kssj = Integer.toString(KSRQ);
			((TextView) tTrainDJ).setText(kssj.substring(4, 6) + "月"
					+ kssj.substring(6, 8) + "日");
		}

		// 判断外层的余票字段是否存在
		YP = data.get("yp");
		// Only these layouts have a tv_yp view, so pad layouts skip this step.
		if ((lytID == R.layout.zzcx_form_0)
				|| (lytID == R.layout.zzcx_form_1_sm)
				|| (lytID == R.layout.zzcx_form_2_sm_big)) {
			tv_yp = (TextView) view.findViewById(R.id.tv_yp);
			if (YP != null) {
				tv_yp.setText((YP).toString());
				tv_yp.setVisibility(View.VISIBLE);
			} else {
				// The view is hidden when there is no value, so a recycled row does not show a
				// stale count.
				tv_yp.setVisibility(View.GONE);
			}
		}
		return view;
	}

	// 按硬座、软座、二等的顺序选择有价格的座位进行显示
	// 输入显示view,返回两个元素的数组,分别为名称和价格
	public String[] getPrice(View view) {
		// Element 0 is the caption with a trailing space, and element 1 is the price text.
		String capAndpj[] = new String[2];
		String yz = ((TextView) view.findViewById(R.id.Sys_sit1)).getText()
				.toString();
		String rz = ((TextView) view.findViewById(R.id.Sys_sit2)).getText()
				.toString();
		String ed = ((TextView) view.findViewById(R.id.Sys_sit3)).getText()
				.toString();

		// Hard seat is the default, so if all three are "-" the result is "硬座 " with price "-".
		capAndpj[0] = "硬座 ";
		capAndpj[1] = yz;
		// The first of yz, rz, ed that is not "-" wins. For example, yz "-" and rz "45" give "软座 "
		// and "45".
		if (!yz.equals("-")) {
			capAndpj[0] = "硬座 ";
			capAndpj[1] = yz;
		} else if (!rz.equals("-")) {
			capAndpj[0] = "软座 ";
			capAndpj[1] = rz;

		} else if (!ed.equals("-")) {
			capAndpj[0] = "二等 ";
			capAndpj[1] = ed;
		}
		return capAndpj;

	}

}
