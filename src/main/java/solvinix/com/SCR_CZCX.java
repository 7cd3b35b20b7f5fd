/*
 * Shows the static station-query rows through czcxAdapter. On a tap, it opens ActivityCC for the
 * train named by the part before the first "/" in the first column of czcx.CzcxInfo at the same
 * index. sCaption and lstImageItem must be filled before launch, and CzcxInfo must stay
 * index-aligned with the list. The menu key shows a one-item back menu.
 */
package solvinix.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jacp.menu.view.MenuView;

import java.util.ArrayList;
import java.util.HashMap;

public class SCR_CZCX extends Activity {
	public static String sCaption;
	czcxAdapter saImageItems;
	public static ArrayList<HashMap<String, Object>> lstImageItem;
	AlertDialog.Builder bTrainInfo;
	private MenuView mMenuView;

	/**
	 * The only message code the handler acts on; any other what value is ignored.
	 */
	protected static final int GUI_SHOW_Dialog = 0x108;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// bTrainInfo must already be built before this message arrives, since the handler only
			// adds a back button and shows it.
			case GUI_SHOW_Dialog:
				bTrainInfo.setNegativeButton("返回", null);
				bTrainInfo.show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bj_cccx_scr1);
		ListView list = (ListView) findViewById(R.id.CCCX_SCR1_list);
		saImageItems = new czcxAdapter(this, lstImageItem,R.layout.czcx_scr1_item, zdxs.fd_CZCX_SCR1_keyflds,	zdxs.fd_CZCX_SCR1_ViewIds);
		list.setAdapter(saImageItems);
		setTitle("车站查询 |" + sCaption);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int idx, long arg3) {
				String[] vTmp=czcx.CzcxInfo.elementAt(idx);
				
				// A first column "A/B" gives "A", which is passed as both title and traincode,
				// with model "0".
				String ccmc=vTmp[0].split("/")[0];
				System.gc();
				vars.startActivity(SCR_CZCX.this, ActivityCC.class, 
				new String[]{"model","title","traincode"}, 
				new String[]{"0",ccmc,ccmc});				
			}

		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU)
			showMenu();
		return super.onKeyDown(keyCode, event);
	}

	private void showMenu() {
		// Built lazily and cleared in hideMenu, so the next menu press builds a new one.
		if (mMenuView == null) {
			mMenuView = new MenuView(this);
			mMenuView.setImageRes(new int[] { R.drawable.back });
			mMenuView.setBackgroundResource(R.drawable.bkg_menu);
			mMenuView.setText(new String[] { "返回" });
			mMenuView.setTextColor(Color.BLACK);
			mMenuView.setAutoColumns(false, 1);
			mMenuView.setSelector(R.drawable.selector_menu);
			mMenuView.setOnMenuItemClickListener(new MenuView.OnMenuItemClickListener() {
				public void onMenuItemClick(AdapterView<?> arg0, View view,
						int position) {
					if (position == 0)
						SCR_CZCX.this.finish();
				}

				@Override
				public void hideMenu() {
					mMenuView.dismiss();
					mMenuView = null;
				}
			});
		}
		mMenuView.show();
	}
	
	/**
	 * Chosen over Activity.setTitle(CharSequence) for string arguments, so the title goes to the
	 * layout's TextView.
	 */
	public void setTitle(String str){
		((TextView)(findViewById(R.id.title))).setText(str);
	}

}
