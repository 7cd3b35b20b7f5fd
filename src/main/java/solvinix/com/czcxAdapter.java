/*
 * List adapter for station timetable rows that flags trains about to arrive. For each row, getView
 * reads the bound arrival and departure texts, gets the minutes until arrival from betweenMinutes
 * and shows the "almost arrive" panel when the result is from 0 to 60 minutes. A result of 0 means
 * the train is at the station now and shows a stopped icon. It also shows a separate marker
 * whenever the row's air flag text is "0".
 */
package solvinix.com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class czcxAdapter extends SimpleAdapter {
    /**
     * Views cached per call; each getView rebinds them, so they describe only the last row drawn.
     */
    View view=null;
    TextView image=null,text=null,almostArrive=null,txtDd=null,txtKd=null;
	ImageView img_justIntime=null;
	LinearLayout pnl_almostArrive=null;
	Context mContext=null;
	String nowHHmm;
	public czcxAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.mContext=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			view = super.getView(position, convertView, parent);
	        // Read for every row so the countdown follows the clock whenever the list redraws.
	        nowHHmm = vars.getCurrentDateTime(System.currentTimeMillis(), "HH:mm");
			image = (TextView) view.findViewById(R.id.BJ_CZCX_airFlag_image);
			text = (TextView) view.findViewById(R.id.BJ_CZCX_airFlag);
			txtDd =(TextView) view.findViewById(R.id.BJ_CZCX_dd);
			txtKd =(TextView) view.findViewById(R.id.BJ_CZCX_kd);
			almostArrive =(TextView) view.findViewById(R.id.BJ_CZCX_almostArrive);
			pnl_almostArrive=(LinearLayout)view.findViewById(R.id.BJ_CZCX_PNL_AlmostArrive);
			int mm=betweenMinutes(nowHHmm, txtDd.getText().toString(),txtKd.getText().toString());
			// A negative result means the arrival time has passed, and more than 60 means it is
			// too far off; both hide the panel.
			if (mm>=0 && mm<=60) {
				img_justIntime = (ImageView) view.findViewById(R.id.BJ_CZCX_IMG_AlmostArrive);
		
				if (mm==0) {
					almostArrive.setText(" 进站 ");
					img_justIntime.setImageResource(R.drawable.stoped);
				}
				else {
					// Minutes under 10 are zero-padded, e.g. 5 becomes "05".
					almostArrive.setText(((mm<10)?("0"+mm):mm) + "分钟");
					img_justIntime.setImageResource(R.drawable.almostarrive1);
				}
				pnl_almostArrive.setVisibility(View.VISIBLE);
			}
			else pnl_almostArrive.setVisibility(View.GONE);
			
			if (text.getText().equals("0")) {
				image.setVisibility(View.VISIBLE);
			}
			else {
				image.setVisibility(View.GONE);
			}
		
			return view;
	}
    public long getItemId(int position) {
    	return position;
    }
    
    /**
     * Returns 0 while now lies within arrival..departure, inclusive, or else arrival minus now.
     * For example, now 10:00 with arrival 10:25 gives 25. There is no midnight wrap, so an arrival
     * after midnight seen late in the evening comes out large and is hidden.
     */
    private int betweenMinutes(String dynamicNow,String staticArrive,String staticLeave){
    	String[] BH= dynamicNow.split(":") ;
    	String[] SA=staticArrive.split(":"); 
    	String[] SL=staticLeave.split(":"); 
    	int  mmArrive=Integer.parseInt(SA[0])*60+Integer.parseInt(SA[1]);
    	int mmLeave=Integer.parseInt(SL[0])*60+Integer.parseInt(SL[1]);
        int mmNow= Integer.parseInt(BH[0])*60+Integer.parseInt(BH[1]);
         return (mmNow>=mmArrive&& mmNow<=mmLeave)?0:mmArrive-mmNow;
    }
    
}
