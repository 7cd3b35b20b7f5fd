/*
 * Shows a static list of train rows. On a tap, it converts that train's detail lines into
 * seven-column stop rows and opens ActivityCC. The static sCaption and lstImageItem must be set
 * before the activity starts, and the solvinix_2 detail and name lists must be index-aligned with
 * the displayed list. convert2CCinfo labels day offsets with convertTS, reads them back with
 * Descri2intday, and uses pHowmanyMM to fill a seventh column with a per-hour rate between
 * consecutive rows.
 */
package solvinix.com;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jacp.menu.view.MenuView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class SCR_CCCX extends Activity  {
	public static String sCaption;
	public static ArrayList<HashMap<String, Object>> lstImageItem;
	private MenuView mMenuView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bj_cccx_scr1);
		ListView list = (ListView) findViewById(R.id.CCCX_SCR1_list);
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.cccx_scr1_item, zdxs.fd_CCCX_SCR1_keyflds,	zdxs.fd_CCCX_SCR1_ViewIds);
		list.setAdapter(saImageItems);
		setTitle("车次查询 |" + sCaption);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int idx,long arg3) {
				ArrayList<String> vTmp=solvinix_2.myCCdetails.get(idx);
				String ccmc=solvinix_2.myCClist.get(idx)[0];
				// The converted rows are handed over through the static vars.CCCX_ccInfos; model
				// "1" and an empty traincode go with the name.
				vars.CCCX_ccInfos=convert2CCinfo(vTmp);
				vars.startActivity(SCR_CCCX.this, ActivityCC.class, 
						new String[]{"model","title","traincode"}, 
						new String[]{"1",ccmc,""});
			}
		});

	}


		
	/**
	 * Offsets 0 and 1 get fixed labels, and a larger offset n becomes n+1 followed by 日, so 2
	 * gives "3日"; a negative offset gives an empty string.
	 */
	private static String convertTS(int xsts){
		String ms="";
		if(xsts==0){ms="当天";}
		if(xsts==1){ms="次日";}
		if(xsts>1){ms=String.valueOf(xsts+1)+"日";}
		return(ms);
	}
	
	/**
	 * Both times are "HH:MM", read at fixed positions and placed on one reference date, with the
	 * second shifted by xgts days. The result is whole minutes, since the millisecond difference
	 * is divided as a long: "22:00" to "01:00" with xgts 1 gives 180.
	 */
	private static double pHowmanyMM(String kd,String dd,int xgts) {
		int hh1,mm1,hh2,mm2;

		hh1=Integer.parseInt(kd.substring(0, 2));
		mm1=Integer.parseInt(kd.substring(3, 5));

		hh2=Integer.parseInt(dd.substring(0, 2));
		mm2=Integer.parseInt(dd.substring(3, 5));

		Date dd1=new Date(2010,6,1,hh1,mm1);
		Date dd2=new Date(2010,6,xgts+1,hh2,mm2);
		
		double xss=(dd2.getTime()-dd1.getTime())/(1000*60);
		return(xss);
		
	}
	/**
	 * Inverse of convertTS: the two fixed labels give 0 and 1, and any other label is its first
	 * character minus one, so "3日" gives 2; only single-digit labels round-trip.
	 */
	private static int Descri2intday(String ms){
		int rt;
		if(ms.equals("当天")){rt=0;} 
		else
		{if(ms.equals("次日")){rt=1;} 
		else
		{
			String a=String.valueOf(ms.charAt(0));
			rt=Integer.parseInt(a)-1;			
		}}
		return(rt);
	}
	
	/**
	 * Each element's toString is split on commas: fields 1–5 become columns 0–4, and field 6, a
	 * day offset, becomes the label in column 5, so each line needs at least seven fields.
	 */
	public static Vector<String[]> convert2CCinfo(ArrayList xCCinfo){
		Vector <String[]> sTmp=new Vector();
		String [] Pre=new String[7];
		int s=xCCinfo.size();
		for(int i=0;i<s;i++){
			String[] split= xCCinfo.get(i).toString().split(",");
			String[] sSTRS=new String[7];
			sSTRS[0]=split[1];
			sSTRS[1]=split[2];
			sSTRS[2]=split[3];
			sSTRS[3]=split[4];
			sSTRS[4]=split[5];
			sSTRS[5]=convertTS(zdxs.myVars.toint(split[6]));

			// The first row gets "-". Each later row divides its column-4 difference from the
			// previous row by the minutes from the previous row's column 3 to this row's column 2,
			// then multiplies by 60.
			String sd="-";
			if(i>0){
				int lc=zdxs.myVars.toint(sSTRS[4])-zdxs.myVars.toint(Pre[4]);
				int dpass=(Descri2intday(sSTRS[5])-Descri2intday(Pre[5]));
				// If the day labels differ but this row's column-3 time is not after its column-2
				// time, one day is taken off. Example: the previous row has 22:00, offset 0 and
				// 100; this row has 01:00, 01:05, offset 1 and 250. dpass stays 1, giving 180
				// minutes and 150/180*60 = 50.
				if(dpass>0&&Integer.parseInt(sSTRS[3].replace(":", ""))<=Integer.parseInt(sSTRS[2].replace(":", ""))){
					dpass=dpass-1;}
				double xs=pHowmanyMM(Pre[3], sSTRS[2],dpass); 
				double kmPerHour=(lc/xs)*60;
				sd=zdxs.myVars.Round(String.valueOf(kmPerHour));
				}
			sSTRS[6]=sd;
			sTmp.add(sSTRS);
			Pre=sSTRS;
			}	
		return(sTmp);
		
		
	}
	/**
	 * Builds a fresh local list, not the static field of the same name. Each map gets an empty
	 * picture entry, then Keyflds[j] mapped to row[j], so every row needs at least Keyflds.length
	 * entries.
	 */
	public static ArrayList<HashMap<String, Object>> HashMap_zzcx(String[] Keyflds, Vector<String[]> TrainInfo_full){ 
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;
		int fldsCount= Keyflds.length;
		for (int i = 0; i <TrainInfo_full.size(); i++) {
			map = new HashMap<String, Object>();
				map.put(zdxs.fd_ZZCX_Pic_name,"");
				for (int j = 0; j < fldsCount; j++) {
					String keyFld=Keyflds[j];
					String keyVal=(TrainInfo_full.elementAt(i))[j]; 
					map.put(keyFld,keyVal);
				}
				lstImageItem.add(map);
		}
		return lstImageItem;
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU)
			showMenu();
		return super.onKeyDown(keyCode, event);
	}

	private void showMenu() {
		// Built lazily; hideMenu dismisses it and clears the field, so the next menu key builds a
		// new one.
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
						SCR_CCCX.this.finish();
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
	 * For string arguments this String overload is chosen over Activity.setTitle(CharSequence), so
	 * titles go to the layout's title TextView.
	 */
	public void setTitle(String str){
		((TextView)(findViewById(R.id.title))).setText(str);
	}

}
