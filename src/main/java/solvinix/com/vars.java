/*
 * Static helpers and shared static state for an Android app that shows timetable-style rows and
 * per-day running schedules. The static fields hold loaded data, and screenWidth/screenHeight are
 * rewritten each time getAndroidScreenType measures the display. The helpers parse ASCII digit
 * bytes and time strings with 小时/分 units, sort result rows, and do date arithmetic on yyyyMMdd
 * strings. RunToday combines daysBetween and addZeroForNum to test a bitmask schedule, and
 * needRemindUsrUpdate keeps its state in SharedPreferences through getLiteValue and
 * writeLiteValue. Dialogs and Message/Bundle builders hand user choices to a Handler, and postData
 * and getWeathernow make blocking HTTP calls.
 */
package solvinix.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sm.structs.TransferInfo;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class vars {
	public int[] fd_ZZCX_info_display;

	public static int LAYOUT_ZZCX;
	public static ArrayList<String> dataLoader_cc = null;
	public static Vector<String[]> CCCX_ccInfos = null;
	public static short[] closeBtnSize = null;
	public int[] fd_zzcx_PareInds;
	public String[] fd_zzcx_PareFlds;
	public Vector<String> fd_ZZCX_user_keyflds = new Vector<String>();
	public Vector<String> fd_ZZCX_user_keyCaps = new Vector<String>();
    
	/**
	 * Last pixel size measured by getAndroidScreenType; both stay 0 until it runs.
	 */
	public static  float screenHeight,screenWidth;

    
    public static zdxs.DeviceScreenType ScreenType;
	public static Vector bts_cctk = null;
	public static Vector bts_zjpj = null;
	public static Vector<byte[]> dataLoader_ccData = null; 
	
	public static Vector bts_zjpj1 = null;
	public static Vector bts_zjpj2 = null;
	public static Vector bts_zjpj3 = null;
	public static Vector bts_zjpj4 = null;
	public static Vector bts_zjpj5 = null;
	
	public static ArrayList[] dataLoader_cctksy;
	public static ArrayList[] dataLoader_zjpj;
	public static ArrayList[] dataLoader_ccsy;
	public static ArrayList[] dataLoader_ccdz;
	
	public static ArrayList[] dataLoader_zm;
	public static ArrayList[] dataLoader_zmsy;
	public static ArrayList[] dataLoader_ccdzzm;
	public static ArrayList<TransferInfo> intersections_zzcx;
	
	public static ArrayList<String> dataLoader_zmhzsy1;
	public static ArrayList[] dataLoader_zmhzsy2;

	public String[] autocomplete_zm;
	public String[] autocomplete_hz;
	
	
    public int[] PY_S=new int[26];	
    public int[] PY_E=new int[26];
    /**
     * Throws NumberFormatException for anything that is not a plain integer.
     */
    public int toint(String sval) {
		return Integer.parseInt(sval);
	}
    /**
     * Rounds by looking only at the first digit after the point, so "12.47" gives "12" and "12.5"
     * gives "13". Text without a point is returned unchanged.
     */
    public String Round(String XS) {
		String re = "";
		int dps = XS.indexOf(".");
		int ps2 = 0;
		if (dps >= 0) {
			ps2 = Integer.parseInt(XS.substring(dps + 1, dps + 2));
			int zs = Integer.parseInt(XS.substring(0, dps));
			re = String.valueOf(zs);
			if (ps2 >= 5)
				re = String.valueOf(zs + 1);
		} else
			re = XS;
		return re;
	}
	/**
	 * Polls once a second for at most TimeOutSecond checks, and an interrupt still counts as a
	 * second. Returns true only if the thread has finished, so a timeout of 0 just reports the
	 * current state.
	 */
	public Boolean WaitingForThread(Thread thd, int TimeOutSecond) {
		int t = 0;
		while (thd.isAlive() && t < TimeOutSecond) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			t++;
		}
		return !thd.isAlive();
	}

	/**
	 * True only when every char is an ASCII digit, so "." or "-" make it false and an empty string
	 * gives true.
	 */
	public boolean IsRealNumber(String XS) {
		int len = XS.length();
		char chr;
		boolean rtn=true;
		for (int i = 0; i < len; i++) {
			chr = XS.charAt(i);
			if (chr < 48 || chr > 57) {
				rtn=false;
				break;
			}
		}
		return rtn;
	}
	
	/**
	 * Expects HHMM digits, so "0230" becomes "02小时30分", and a two-char input counts as minutes
	 * only, so "45" becomes "00小时45分".
	 */
	public String time2humanTime(String stime){
		String rtn;
		if(stime.length()==2){
			rtn="00小时"+stime+"分";
		}else{
			rtn=stime.substring(0,2)+"小时"+stime.substring(2,4)+"分";
		}
		return rtn;
	}
	/**
	 * Turns the human form back into a clock form, so "02小时30分" becomes "02:30".
	 */
	public String time2shortTime(String stime){
		return stime.replace("小时", ":").replace("分", "");
	}
	
	/**
	 * replaceFirst reads oldChar as a regex while replace is literal, so characters such as "."
	 * act differently in the two modes.
	 */
	public String ReplaceString(String data,String oldChar,String newChar,boolean onlyReplaceFirst){
		if(onlyReplaceFirst){
			return data.replaceFirst(oldChar,newChar);
		}
		return data.replace(oldChar,newChar);
	}

	/**
	 * Sorts the list in place in ascending order and returns the same list. orderByfld 1 compares
	 * field 12 with 小时/分 removed ("02小时30分" becomes 230). Any other value compares field 4 with
	 * colons removed ("08:15" becomes 815). Equal keys are never swapped, and each outer pass
	 * pushes the largest remaining row to the end.
	 */
	public ArrayList<HashMap<String, Object>> bubbleSort(ArrayList<HashMap<String, Object>> datas,int orderByfld) {
		HashMap<String, Object> current,next;
		int thisInt,nextInt;
		String tmpCur,tmpNxt;
		for (int i = 0; i < datas.size(); i++) {
			for (int j = 0; j < datas.size() - i - 1; j++) {
				current = datas.get(j);
				next = datas.get(j + 1);
				if(orderByfld!=1){
					 tmpCur = current.get(zdxs.fd_ZZCX_FldNames[4]).toString().replace(":", "");
					 tmpNxt =   next.get(zdxs.fd_ZZCX_FldNames[4]).toString().replace(":", "");	
					 thisInt = Integer.parseInt(tmpCur);
					 nextInt = Integer.parseInt(tmpNxt);
				}else{
					 tmpCur = current.get(zdxs.fd_ZZCX_FldNames[12]).toString().replace("小时","").replace("分","");
					 tmpNxt =   next.get(zdxs.fd_ZZCX_FldNames[12]).toString().replace("小时","").replace("分","");		
					 thisInt = Integer.parseInt(tmpCur);
					 nextInt = Integer.parseInt(tmpNxt);					
				}
				if (thisInt > nextInt) {
					datas.set(j, next);
					datas.set(j + 1, current);
				}
			}
		}
		return datas;
	}

	/**
	 * Reads ASCII decimal digits with the most significant first, so {'4','2'} gives 2*1 + 4*10 =
	 * 42. There is no sign handling.
	 */
	public static int bts2int(byte[] bytes) {
		int lens = bytes.length;
		int rtn = 0;
		int ws = 1;// 重量
		for (int i = lens - 1; i >= 0; i--) {
			rtn += (bytes[i] - 48) * ws;
			ws *= 10;
		}
		return rtn;
	}

	/**
	 * Same digit reading over bytes[start] to bytes[start+length-1], so start 2 and length 3 read
	 * indexes 2 to 4, and length 0 returns 0.
	 */
	public static int bts2int(byte[] bytes, int start,int length) {
		int offset=start+length-1;
		int rtn = 0;
		int ws = 1;// 重量
		for (int i = offset; i >= start; i--) {
			rtn += (bytes[i] - 48) * ws;
			ws *= 10;
		}
		return rtn;
	}
    /**
     * Casts each byte straight to a char with no charset decoding, so it suits single-byte ASCII
     * text only.
     */
    public static StringBuffer bts2sb(byte[] bts){
    	int len=0;
    	int i=0;
    	StringBuffer stringbuffer = new StringBuffer();
    	len = bts.length;
    	for(i=0;i<len;i++)
             stringbuffer.append((char)bts[i]);
    	return stringbuffer;
    }


	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDateTime(long currenttime, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date curDate = new Date(currenttime);
		return formatter.format(curDate);
	}

	public static String getAppStringById(Context context,int StringID){
		return context.getResources().getString(StringID);
	}
	
	public static Drawable getAppDrawableById(Context context,int drawableId){
        return context.getResources().getDrawable(drawableId);
	}
	
	/**
	 * Linear scan that returns the first matching index, or -1 when the value is absent or the
	 * array is empty.
	 */
	public static int getIdxInArray(int value,int[] arrays) {
		int pos = -1;
		for (int i = 0; i < arrays.length; i++) {
			if (value==arrays[i]) {
				pos=i;
				break;
			}
		}
		return pos;	
	}
	/**
	 * True only when the active network is TYPE_WIFI and its subtype is none of the three listed
	 * mobile types. No active network gives false.
	 */
	static boolean isWifi(Context mContext) { 
		boolean bisConnFlag=true;
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
		if (activeNetInfo != null) {
			int netType = activeNetInfo.getType();
			int netSubtype = activeNetInfo.getSubtype();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				if(netSubtype==TelephonyManager.NETWORK_TYPE_UMTS ||
				   netSubtype==TelephonyManager.NETWORK_TYPE_EVDO_0 ||
				   netSubtype==TelephonyManager.NETWORK_TYPE_EVDO_A
				  )	
				{ 	bisConnFlag = false; //3G上网
				}
			}else{ bisConnFlag = false; }
		}else{  bisConnFlag = false;
		}
		return bisConnFlag; 
	  }

	/**
	 * False for a null context or no active network; otherwise the active network's isAvailable
	 * result is returned.
	 */
	static boolean isNetworkConnected(Context context) {
		boolean re = false;
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				re = mNetworkInfo.isAvailable();
			}
		}
		return re;
	}

	/**
	 * Both bounds are inclusive: min 3 and max 5 call nextInt(3), giving 0..2, then add 3 to give
	 * 3..5. max below min makes nextInt throw.
	 */
	static int getRandomizeNumber(int min, int max) {
		return new Random().nextInt(max - min + 1) + min;
	}
	/**
	 * BigDecimal(double) works on the exact binary value, so a number such as 2.675 can round to
	 * 2.67 at two places.
	 */
	static double getRound(double value, int dotCount) {
		return new BigDecimal(value).setScale(dotCount, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * Returns {widthPixels, heightPixels} of the default display in its current orientation.
	 */
	static float[] getDisplayMetrics(Activity context){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		float width = dm.widthPixels;
		float height = dm.heightPixels;
		float[] rtns={width,height};
		return rtns;
	}
	/**
	 * Sets the static screenWidth/screenHeight as a side effect. Both width >= 768 and height >=
	 * 1024 are needed for the pad type, so a landscape 1280x800 screen counts as a normal phone,
	 * and 480x800 is normal too.
	 */
	static zdxs.DeviceScreenType getAndroidScreenType(Activity context) {
		zdxs.DeviceScreenType screenType = null;
		float[] screenFlags=getDisplayMetrics(context);
		screenWidth=screenFlags[0];
		screenHeight=screenFlags[1];

		if(screenWidth>=768 && screenHeight>=1024){
			screenType = zdxs.DeviceScreenType.AndroidPAD;
		}else if(screenHeight<480){
			screenType = zdxs.DeviceScreenType.AndroidPhone_Small;
		}else{
			screenType = zdxs.DeviceScreenType.AndroidPhone_Normal;
		}
		return screenType;
	}
	
	/**
	 * keys and values are paired by index, so values needs at least keys.length entries. Null keys
	 * start the activity with no extras.
	 */
	static void startActivity(Context fromContext, Class className,String[] keys,String[] values) {
		Intent intent = new Intent(fromContext,className);
		if(keys!=null){
			for(int i=0;i<keys.length;i++){
				intent.putExtra(keys[i], values[i]);
			}
		}
		fromContext.startActivity(intent);
	}

	/**
	 * msg_positive must be non-null because its arg2 is read while the button is built. An arg2
	 * above 0 is used as a string resource id for the label. A null msg_cancel means no negative
	 * button. The dialog cannot be cancelled, so only a button closes it.
	 */
	public static AlertDialog msgTohandler(Context context,String title,String information, final Message msg_positive ,final Message msg_cancel ,final Handler handler){
		AlertDialog dialog_return;
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// A null title falls back to "信息"; an empty message is left off entirely.
		dialog.setTitle(title==null?"信息":title);
		if(information!=null && !information.equals("")){
			dialog.setMessage(information);
		}
		dialog.setCancelable(false);
		if(msg_cancel!=null) dialog.setNegativeButton(msg_cancel.arg2>0?context.getString(msg_cancel.arg2):"取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog_cancel, int which) {
				handler.sendMessage(msg_cancel);
			}
		});
		// show() runs inside the builder chain, so the returned dialog is already on screen.
		dialog_return = dialog.setPositiveButton(msg_positive.arg2>0?context.getString(msg_positive.arg2):"确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog_positive, int whichButton) {
				if(msg_positive!=null){
					handler.sendMessage(msg_positive);
				}
			}
		}).show();
		return dialog_return;
	}
	public static Message nMessage(int what){
		Message msg = new Message(); 
		msg.what= what; 
		return msg;
	}
	/**
	 * Wraps a single key and value through nBundle so the Message carries a one-entry Bundle.
	 */
	public static Message nMessage(int what,String key,String value){
		Message msg = new Message(); 
		msg.what= what; 
		msg.setData(nBundle(new String[]{key},new String[]{value}));
		return msg;
	}
	public static Message nMessage(int what,String[] keys,String[] values){
		Message msg = new Message(); 
		msg.what= what; 
		msg.setData(nBundle(keys,values));
		return msg;
	}
	/**
	 * values is read by the index of keys, so it must be at least as long as keys.
	 */
	public static Bundle nBundle(String[] keys,String[] values){
		Bundle bundle = new Bundle();
		for(int i=0,size=keys.length;i<size;i++){
			bundle.putString(keys[i], values[i]);
		}
		return bundle;
	}
	
	static String getYuPiaoPostUrl(String baseURL,Context context){
		// 资源中的地址以 jieMi 可解的形式保存
		String URL=getAppStringById(context,R.string.YuPiaoURL);
		// The result is whatever jieMi produces from the YuPiaoURL resource with the key "PIC".
		return jieMi(URL,"PIC");
	}
	
	/**
	 * Returns null when the key has never been written.
	 */
	static String getLiteValue(Context context,String dbName,String key){
		SharedPreferences sharedata=context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
		return sharedata.getString(key,null);
	}
	/**
	 * commit writes synchronously, so a getLiteValue right after it sees the new value.
	 */
	static void writeLiteValue(Context context,String dbName,String key,String value){
		SharedPreferences sharedata=context.getSharedPreferences(dbName, Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedata_Editor=sharedata.edit();
		sharedata_Editor.putString(key, value);
		sharedata_Editor.commit();
	}
	
	/**
	 * Returns false on first run or when the dataver resource changes, and resets the stored
	 * state. After that it reminds once 15 whole days have passed since that first run. Once a
	 * cancel date is stored, it reminds every 10 days from that date instead. Day counts use
	 * integer division, so 14.9 days count as 14.
	 */
	static boolean needRemindUsrUpdate(Context context){
		boolean bRemind=false;
		String fld_currentVersion="currentVersion";
		String fld_firstRuntime="firstRuntime";
		String fld_cancelReminderdate="cancelReminderdate";
		
		String ver_last,ver_now,firstRuntime,cancelReminderdate;
		long lng_now,lng_first,lng_cancelReminderdate;
		
		ver_last=getLiteValue(context, zdxs.DB_updateReminder, fld_currentVersion);
		ver_now=getAppStringById(context, R.string.dataver);
		if(ver_last==null || !ver_last.equals(ver_now)){//首次启动/新版本
			writeLiteValue(context, zdxs.DB_updateReminder, fld_currentVersion, ver_now);
			writeLiteValue(context, zdxs.DB_updateReminder, fld_firstRuntime, String.valueOf(System.currentTimeMillis()));
			// Writing null through putString removes the key, so getLiteValue returns null again
			// and the 15-day rule applies.
			writeLiteValue(context, zdxs.DB_updateReminder, fld_cancelReminderdate, null);
		}else{
			firstRuntime=getLiteValue(context, zdxs.DB_updateReminder, fld_firstRuntime);
			cancelReminderdate=getLiteValue(context, zdxs.DB_updateReminder, fld_cancelReminderdate);
			if(cancelReminderdate==null){
		    	lng_now=System.currentTimeMillis();
		    	lng_first=Long.parseLong(firstRuntime);
		    	// 1000*60*60*24 is 86,400,000 ms, which fits in an int, and the difference is
		    	// long, so the division is done in long.
		    	if(((lng_now-lng_first)/(1000*60*60*24))>=15){//第1次提醒
		    		bRemind=true;
		    	}
			}else{
		    	lng_now=System.currentTimeMillis();
		    	lng_cancelReminderdate=Long.parseLong(cancelReminderdate);
		    	if(((lng_now-lng_cancelReminderdate)/(1000*60*60*24))>=10){//每10天提醒1次
		    		bRemind=true;
		    	}
			}
		}
		return bRemind;
	}
	
	/***
	 * 判断今天是否开运行
	 * @param exDays 是否需要额外判断前N天是否开行
	 */
	static boolean RunToday(String Today,int kxzq,int kxgl,String ksrq,int exDays){
		boolean rtn=true;
		int sfkx=daysBetween(ksrq, Today)%kxzq;
		StringBuilder fullLegendZero=addZeroForNum(Integer.toBinaryString(kxgl), kxzq);
		String strKXGL=fullLegendZero.reverse().toString();
		if(exDays==0){//只判断是否开行
			if(strKXGL.charAt(sfkx)!='1'){
				rtn=false;
			}
		}else{//判断前几天是否开行
			if(strKXGL.charAt((sfkx+exDays)%kxzq)!='1'){
				rtn=false;
			}			
		}
		return rtn;
	}
	/**
	 * Left-pads with zeros to strLength, so "101" with 5 gives "00101". A longer str is kept
	 * unchanged.
	 */
	static StringBuilder addZeroForNum(String str, int strLength) {
        int strLen = strLength - str.length();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strLen; i++) {
            sb.append('0');
        }
        sb.append(str);
        return sb;
    }
	@SuppressLint("SimpleDateFormat")
	static int daysBetween(String beginDate, String endDate) {
		SimpleDateFormat sim=new SimpleDateFormat("yyyyMMdd");  
		Date d1=null;
		Date d2=null;
		try {  
		    d1=sim.parse(beginDate);
		    d2=sim.parse(endDate);
		} catch (Exception e) {  
		    
		}  
		return (int)((d2.getTime()-d1.getTime())/(1000 * 3600 * 24));
	}
	@SuppressLint("SimpleDateFormat")
	static String getWeekday(String date) {
		SimpleDateFormat sd=new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdw=new SimpleDateFormat("E");
		Date d=null;
		try {
			d=sd.parse(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdw.format(d);
	}
	@SuppressLint("SimpleDateFormat")
	public static int dayOfWeek(String yyyyMMdd)   
	{   
		Date date = null;
		SimpleDateFormat sd=new SimpleDateFormat("yyyyMMdd");
		try {
			date=sd.parse(yyyyMMdd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Calendar aCalendar = Calendar.getInstance();  
		aCalendar.setTime(date);  
	    return aCalendar.get(Calendar.DAY_OF_WEEK);
	}  
	@SuppressLint("SimpleDateFormat")
	static Calendar dayOfTomorrow(String today,int days) {
		Calendar cal = Calendar.getInstance();
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date=sdf.parse(today);
			cal.setTime(date);
			cal.add(Calendar.DATE, days);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cal;
	}
	
	/**
	 * Blocks the caller. It sends a UTF-8 form-encoded POST, or an empty body when keys is null,
	 * with a 3 s connect timeout and a 20 s socket timeout. It returns the body only on HTTP 200,
	 * and null on any other status or exception. Each call builds its own client and shuts its
	 * connection manager down in finally.
	 */
	static String postData(String url, String[] keys, String[] values) {
		HttpResponse httpResponse;
		HttpEntityEnclosingRequestBase httpRequest = new HttpPost(url);
		String strResult = null;
		HttpClient httpClient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);// 设置连接超时和 Socket 超时,3秒
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);// 20秒
			httpClient = new DefaultHttpClient(httpParameters);
			if(keys!=null){
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for (int i = 0; i < keys.length; i++) {
					params.add(new BasicNameValuePair(keys[i], values[i]));
				}
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			System.out.println("error occurs");
		} finally { // 连接用完即释放
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}
	
	/**
	 * Builds a web-search GET whose query is "天气预报" plus the city, both URL-encoded as GB2312. It
	 * returns the text of the first matching weather table, or null when the status is not 200 or
	 * no table matches. Network and encoding exceptions propagate to the caller.
	 */
	static String getWeathernow(String cityName) throws Exception {
        String data=null;
		String city=cityName;
		String tqyb=URLEncoder.encode("天气预报","gb2312");
		city=URLEncoder.encode(city,"gb2312");
		
		String url="http://www.baidu.com/s?bs="+tqyb+city+"f=8&wd="+tqyb+city;
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter("http.connection.timeout", 10000);// 10 秒超时
        httpclient.getParams().setParameter("http.socket.timeout", 15000);// 15 秒没有数据接收
        
        HttpGet httpget = new HttpGet(url);
        try {
            HttpResponse response = httpclient.execute(httpget);
            StatusLine statusLine = response.getStatusLine(); 
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){ 
                    ByteArrayOutputStream out = new ByteArrayOutputStream(); 
                    response.getEntity().writeTo(out); //Write to  ByteArray
                    out.close(); 
                    // toString() decodes the bytes with the platform default charset.
                    String responseString = out.toString(); 
                    // The lazy group stops at the first closing TABLE tag after the opening one.
                    Pattern pattern= Pattern.compile("<\\s*TABLE cellspacing=\"0\" cellpadding=\"0\" class=\"al_wt\">([\\s\\S]*?)<\\s*\\/TABLE\\s*>",Pattern.CASE_INSENSITIVE); 
                    Matcher matcher=pattern.matcher(responseString); 
                    if(matcher.find()){
                    	// The first replaceAll removes opening tags and the second removes closing
                    	// tags, leaving only the cell text.
                    	data=matcher.group().replaceAll("<[a-zA-Z]+[1-9]?[^><]*>","").replaceAll("</[a-zA-Z]+[1-9]?>",""); 
                    }
            }else{ 
                    response.getEntity().getContent().close(); 
            } 
        } finally { // 连接用完即释放,读取出错时也是
            httpclient.getConnectionManager().shutdown();
        }
		return data;
	}
	/**
	 * An empty key returns s unchanged, and s equal to the key returns "". Otherwise each position
	 * gets s[i] + 65535 - key[j], with the key reused cyclically. Results above 65535 are reduced
	 * mod 65535, so 'B' (66) with 'A' (65) gives 65536 and then 1, while equal chars give 65535.
	 */
	static String jieMi(String s,String key){
		String str="";
        if(key.length()==0){
        	return s;
        }
        if(s.equals(key)){
        	return str;
        }
        int i=0,j=0;
        int ch;
        while(i < s.length()){
        	if(j > key.length()-1){
        		j%=key.length();
        	}
        	ch = s.codePointAt(i) + 65535 - key.codePointAt(j);
            if(ch > 65535){
            	ch%=65535;
            }
            str+=(char)ch;
            i+=1;
            j+=1;
        }
        s=str;
        return s;
	}
}
