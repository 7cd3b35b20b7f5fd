/*
 * SimpleAdapter that gives the rows four background selectors in turn, by position.
 */
package solvinix.com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class adAdapter extends SimpleAdapter {

	private int [] bkgs={R.drawable.selector_adv_1,
			R.drawable.selector_adv_2,
			R.drawable.selector_adv_3,
			R.drawable.selector_adv_4,
			};

	public adAdapter(Context context,
			ArrayList<HashMap<String, Object>> lstItems, int resource,
			String[] from, int[] to) {
		super(context, lstItems, resource, from, to);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = super.getView(position, convertView, parent);
		// The row layout must contain softwareitems_bkg. Setting it on every call keeps recycled
		// rows from showing another position's background; position 5 gets index 1.
		View view1 = view.findViewById(R.id.softwareitems_bkg);
		int colorPos = position % bkgs.length;
		view1.setBackgroundResource(bkgs[colorPos]);

		return view;
	}

}
