package solvinix.com;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Station to station results. The caller fills lstImageItem, then starts this with the extras fz
 * and dz, plus dzTmp when the rows are the two legs of a transfer there.
 */
public class sDesk extends Activity {
	public static ArrayList<HashMap<String, Object>> lstImageItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bj_zzcx);
		String fz = getIntent().getStringExtra("fz");
		String dz = getIntent().getStringExtra("dz");
		String dzTmp = getIntent().getStringExtra("dzTmp");
		((TextView) findViewById(R.id.title)).setText(
				fz + (dzTmp == null ? "" : " - " + dzTmp + "(中转)") + " - " + dz
				+ " [共" + lstImageItem.size() + "列]");
		((ListView) findViewById(R.id.MyListView)).setAdapter(new zzcxAdapter(this, lstImageItem,
				vars.LAYOUT_ZZCX, zdxs.fd_ZZCX_FldNames, zdxs.fd_ZZCX_FldNames2Views));
	}
}
