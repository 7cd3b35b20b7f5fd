/*
 * Drives the main screen of a train timetable app. It has four tabs: station-to-station search,
 * train-number search, station search and a fixed list of recommended apps, switched by tapping or
 * by horizontal flings. onCreate builds the tabs, then loadConfig restores the last form values
 * from preferences, wires the buttons and starts background checks for a remote link file and a
 * newer data version. Searches run on worker threads; results reach the result screens through
 * static fields such as sDesk.lstImageItem and SCR_CCCX.lstImageItem before vars.startActivity
 * opens them, while errors and view changes go as what-codes to handler, which runs on the main
 * thread. Form fields live in this activity's private preferences, and up to six recent routes
 * live in a separate store keyed line1 to line6.
 */
package solvinix.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.structs.TransferInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Extends TabActivity, so getTabHost only works after setContentView has loaded a layout holding a
 * TabHost. sFrm and factory are static and reassigned by each onCreate, so they refer to the
 * latest instance.
 */
public class solvinix_2 extends TabActivity {
	
	/**
	 * dlgRecentLines is rebuilt on each press of the recent-routes button and mDialogforUpdate on
	 * each call of showCheckupdateDlg, so these fields point to the most recent dialog only.
	 */
	CustomDialog dlgRecentLines,					//历史路线
				 mDialogforUpdate;						//软件升级
	ListView lv_recentlines;						
	/**
	 * Raw "start-end" strings from loadRecentLine, kept so the list's click listener can map a
	 * clicked row index back to the stored route.
	 */
	String[] RecentLinesvals;
	
	/**
	 * Set in onCreate and used by handler and by every dialog builder, so none of them may run
	 * before onCreate.
	 */
	static LayoutInflater	factory						=		null;
	
	/**
	 * CCCX and CZCX hold the latest train-number and station query threads; each button press
	 * replaces the reference with a new thread.
	 */
	public	Thread			ZZCX,
							CCCX,
							CZCX;
	
	EditText	et_start									=		null,
				et_end									=		null;

	/**
	 * qs and zd are the trimmed start and end station texts, cc the train number and cz the
	 * station name; loadStatus fills them, the buttons update them, and saveStatus and onDestroy
	 * persist them. last_fz and last_dz hold the last route whose search returned rows, so
	 * pressing search again for that route reopens the result screen without searching.
	 */
	String		qs,
				zd,
				cc,
				cz,
				
				last_fz,
				last_dz;	
	
	/**
	 * Created anew by showCheckupdateDlg after its dialog is shown; the dialog's start button
	 * calls update.start().
	 */
	wantupdate	update																		;
	
	public ImageButton go_recentlines														;
	
	public ImageButton go1_fx																;
	
	/**
	 * Rows of the recent-routes list, each a map with keys "a" and "b" for the start and end
	 * station.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem									;
	
	Button		go1,
				go2,
				go3																			;
	
	/**
	 * Holds the dialog last returned by vars.msgTohandler; MSG_EmptyMessage cancels it.
	 */
	AlertDialog dlgMessage							=		null													;
	/**
	 * One "searching" toast shared by all three query buttons; each press replaces it, and the
	 * worker that gets the result cancels whichever toast the field holds at that moment.
	 */
	Toast 		toast_zzcx							=		null									;						
	
	/**
	 * Set first thing in onCreate; handler's dialog builders and the query toasts use it as their
	 * Context.
	 */
	public static Activity	sFrm																;	
	
	private View.OnClickListener zzcxCmdClickListener										;							
	
	/**
	 * Fling thresholds in pixels and pixels per second: a fling changes tab only if it moves more
	 * than 120 horizontally, drifts no more than 250 vertically, and its horizontal speed is above
	 * 200.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;	
	private GestureDetector gestureDetector	;
	
	public	static	LinearLayout	Lyout_zzcx			;															
	
	/**
	 * Read by the train-number button's waiting thread once cccx.RunOut leaves -1;
	 * HashMap_cccx_scr1 turns each String[] into one result row.
	 */
	public	static	ArrayList<String[]>	myCClist		;
	
	public	static	ArrayList<ArrayList<String>> myCCdetails;
	
	/**
	 * Index of the last of the four tabs; the fling handler wraps from this index to 0 and from 0
	 * back to it.
	 */
	private static int maxTabIndex = 3;
	TabHost tabHost = null;
	
	AutoCompleteTextView	act_qdz			=		null,
							act_zdz			=		null,
							act_czcx		=		null;
	
	/**
	 * Bottom menu panel. The menu key toggles it, and back, any menu button and any touch above it
	 * hide it.
	 */
	View menu_main = null;
	
	//----------------------以下是消息相关---------------------------------------//
	final int	MSG_EmptyMessage				=	404										;
	/**
	 * These what-values share one handler with 0, 3, 4, zdxs.SHOWMAINSCREEN and
	 * zdxs.MSG_ERR_SAME_STATION_NAMES, so all must stay distinct.
	 */
	final int	MSG_BIND_AUTOCOMPLETE			=	4097									;
	/**
	 * Shows a two-button reminder prompt whose buttons post MSG_Reminder_cancel and
	 * MSG_Reminder_checknew back to handler.
	 */
	final int	MSG_Reminder_dlg_show			=	4099									;
	final int	MSG_Reminder_cancel				=	4101									;
	final int	MSG_Reminder_checknew			=	4102									;
	final int	MSG_ShowShareURL				=	4103									;
	final int	MSG_ShowShareURL_step2			=	4104									;
	final int	MSG_ConnectMLinksFailed			=	4105									;
	
	/**
	 * MSG_HideMLinks and MSG_ShowMLinks hide or show the tv_superLink view and store or remove the
	 * "mlinks" lock; MSG_MlinksExpired only tells the user the link is gone.
	 */
	final int	MSG_HideMLinks					=	4112									;
	final int	MSG_ShowMLinks					=	4113									;
	final int	MSG_MlinksExpired				=	4114									;
	
	/**
	 * MSG_NewVersionFounded records the server data version and then posts
	 * MSG_NewVersionRemindToUser, which marks the version view.
	 */
	final int	MSG_NewVersionFounded			=	4115									;
	final int	MSG_NewVersionRemindToUser		=	4116									;
	
	/**
	 * arg1 carries zzcx.ErrCode. A value of 0 offers a transfer search; any other value is shown
	 * through getDescriByNo.
	 */
	final int	MSG_ZZCXresult					=	1015									;			//站站查询无结果							  
	final int 	MSG_ZZCXtransit					=	1016									;			//中转查询							
	final int 	MSG_NoSuchTrain					=	1017									;			//无此车次
	

	
	CityAdapter<String> cAdapter = null											;
	
	//----------------------End---------------------------------------//
	Dialog dlgExit = null														;
	
	/**
	 * Order matters: sFrm and factory come first because later steps use them, setContentView must
	 * precede getTabHost, and makeTitleViews must fill titleViews before the tabs use them as
	 * indicators. Tab ids "0" to "3" are parsed back into indexes by the change listener, so they
	 * must stay numeric and equal to each tab's position.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		sFrm	=	this																;		
		
		factory	=	LayoutInflater.from( this )									;
		
		setContentView( R.layout.stable )											;
		
		tabHost = getTabHost()														;
		
		makeTitleViews()															;
		
		tabHost.addTab(tabHost.newTabSpec("0").setIndicator(titleViews[0]).		
				setContent(R.id.zzcx));
		
		tabHost.addTab(tabHost.newTabSpec("1").setIndicator(titleViews[1]).
				setContent(R.id.cccx));
		
		tabHost.addTab(tabHost.newTabSpec("2").setIndicator(titleViews[2]).
				setContent(R.id.czcx));
		
		tabHost.addTab(tabHost.newTabSpec("3").setIndicator(titleViews[3]).
				setContent(R.id.jptj));		
		
		tabHost.setCurrentTab(0)													;
		
		tabHost.setSelected(false)													;		
		
        TabHost.OnTabChangeListener changeLis = new TabHost.OnTabChangeListener() {
            
			@Override
			public void onTabChanged(String tabId) {
				// Keeps currentView in step with taps, so a later fling moves on from the tab the
				// user picked rather than from a stale index.
				currentView 							= Integer.parseInt(tabId)	;
			}
		}																			;		
		
		
        tabHost.setOnTabChangedListener( changeLis )								;
        
		// loadConfig looks up views in all four tab contents, so the tabs must already be added.
		loadConfig()																;								
		
		// dispatchTouchEvent feeds every touch into this detector before normal dispatch.
		gestureDetector = new GestureDetector(new MyGestureListener())				;
	}
	
	/**
	 * Fetches the remote link file on a worker thread. checkLinks gives "-2" when the download
	 * throws, "-1" when the reply is missing or at most 8 characters long, and otherwise the raw
	 * text. The second ';'-separated field of that text is opened: for a reply "abc;def" the
	 * string "def" goes to openUrl, which drops it unless its scheme is http or https.
	 */
	public void onSuperLinkClick(View view) {
		
		new Thread() {	// checkLinks downloads, which the main thread may not do
			@Override
			public void run() {
				String result	=	checkLinks()																;
		
				if( result.equals("-2") ) {
					handler.sendEmptyMessage(MSG_ConnectMLinksFailed)											;
				} else if( result.equals("-1") ) {
					// An expired link both locks the link view, persisting "mlinks" as locked, and
					// tells the user why the link vanished.
					handler.sendEmptyMessage(MSG_HideMLinks)													;
					handler.sendEmptyMessage(MSG_MlinksExpired)													;
				} else {
					String[] parts	=	result.split("\\;")															;
					if( parts.length > 1 )
						openUrl( parts[1].trim() )																;
				}
			}
		}.start()																						;
	}
	
	/**
	 * Created during field initialisation on the main thread, so its messages run there; worker
	 * threads post what-codes here instead of touching views themselves.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			AlertDialog.Builder	dialog	=	null																;
			TextView tv	=	null																					;
			
			// Every what-value except SHOWMAINSCREEN gets a dialog built here. For it, tv and dialog stay
			// null, so a case that uses them must never receive it.
			if( msg.what != zdxs.SHOWMAINSCREEN	) {																				
				View		DialogView 	=	 null															;
				
				// A fresh info layout is inflated for every such message, even for cases that
				// never show the dialog.
				DialogView 	=	 factory.inflate( R.layout.usrinfo , null )						;
				
				tv		=	(TextView) DialogView.findViewById( R.id.usrinfo_infotext )						;
				
				dialog	=	new AlertDialog.Builder	(solvinix_2.sFrm) 											;
				
				dialog.setView( DialogView )																	;
				
				dialog.setTitle("信息")																			;
				
				dialog.setNegativeButton("确定", null)															;
			}																									
			
			switch( msg.what ) {
				case 3:
					tv.setText("更多体验请登录\n\nApkRes.com！")													;
					dialog.show()																										;
					break																												;
				
				case 4:
					tv.setText("获取最新版本请登录\n\nApkRes.com！")												;
					dialog.show()																										;
					break																												;
					
				// Posted by the single button of msgTohandler dialogs and by the "no" button of
				// the transfer prompt; it closes the dialog held in dlgMessage.
				case MSG_EmptyMessage:
					if( dlgMessage != null )
						dlgMessage.cancel()																			;
					break																												;
					
				case MSG_Reminder_dlg_show:
					// arg2 carries each button's label resource id. vars.msgTohandler gets this
					// handler, so the pressed button's message comes back to this switch.
					Message ok	=	new Message()																					;
					ok.what		=	MSG_Reminder_cancel																				;
					ok.arg2		=	R.string.reminder_cancel																		;
					Message cancel	=	new Message()																				;
					cancel.what	=	MSG_Reminder_checknew																			;
					cancel.arg2	=	R.string.reminder_ok																			;
					vars.msgTohandler(solvinix_2.this, 
							"信息", 
							vars.getAppStringById(solvinix_2.this, R.string.reminder_checkupdate), 
							ok, 
							cancel, 
							solvinix_2.this.handler)																					;
					break																												;
					
				case MSG_Reminder_cancel:
					// Stores the current epoch time in milliseconds, as text, under
					// cancelReminderdate in the zdxs.DB_updateReminder store.
					vars.writeLiteValue(solvinix_2.this, 
										zdxs.DB_updateReminder, 
										"cancelReminderdate", 
										System.currentTimeMillis()+"")																;
					break;
					
				case MSG_Reminder_checknew:
					showCheckupdateDlg()																							;
					break																												;
					
				case MSG_ConnectMLinksFailed:
					tv.setText("无法连接到服务器!")																					;
					dialog.show()																									;
					break																											;
					
				case MSG_HideMLinks:
					// The "locked" value persists. On a start without wifi, loadConfig shows the
					// link only while "mlinks" is absent, so the link stays hidden until a wifi
					// start fetches a valid file and MSG_ShowMLinks deletes the key.
					saveInfos("mlinks", "locked")																					;
					findViewById(R.id.tv_superLink).setVisibility(View.GONE)														;
					break																											;
					
				case MSG_ShowMLinks:
					deleteInfos("mlinks")																							;
					findViewById(R.id.tv_superLink).setVisibility(View.VISIBLE)														;
					break																											;
					
				case MSG_MlinksExpired:
					tv.setText("连接已经失效 !")																					;
					dialog.show()																									;
					break																											;
					
				case MSG_NewVersionFounded:
					// The saved "lastver" is compared with R.string.dataver at the next start;
					// while it is higher, the version view is marked at once and the online check
					// is skipped.
					saveInfos("lastver", wantupdate.mapDataVer)																		;
					handler.sendEmptyMessage(MSG_NewVersionRemindToUser)															;
					break																											;
					
				case MSG_NewVersionRemindToUser:
					// The drawable placed here is what makes the version view active:
					// onCheckNewVersion opens the update dialog only when that view has some
					// compound drawable.
					TextView txtVersion	=	(TextView)findViewById(R.id.tv_version)													;
					Drawable drawRight	=	getResources().getDrawable(R.drawable.new_version)										;
					txtVersion.setCompoundDrawablesWithIntrinsicBounds(null, null, drawRight, null)									;
					break																											;
					
				case MSG_ZZCXresult:
				
					int count	=	msg.arg1																						;
					// With no direct trains the user is asked whether to try a transfer; "yes"
					// posts MSG_ZZCXtransit and "no" posts MSG_EmptyMessage.
					if( count == 0 ) {
						dlgMessage	=	vars.msgTohandler(solvinix_2.this, 
													"提示", 
													"无直达车次,使用中转查询?", 
													vars.nMessage(MSG_ZZCXtransit), 
													vars.nMessage(MSG_EmptyMessage), 
													handler)																				;
					} else {
						
						dlgMessage	=	vars.msgTohandler(solvinix_2.this, 
								getDescriByNo(msg.arg1),
								null, 
								vars.nMessage(MSG_EmptyMessage), 
								null, 
								handler)																								;
						
					}
					
					break;
					
				case MSG_ZZCXtransit:
					// Uses the qs and zd fields set by the search click that produced this result,
					// not the current text of the fields.
					searchByTransfer( qs , zd );
					break;
					
					
				case MSG_NoSuchTrain:
					dlgMessage	=	vars.msgTohandler(solvinix_2.this, 
							"提示", 
							"没有此车次！", 
							vars.nMessage(MSG_EmptyMessage), 
							null, 
							handler)																								;
					break;
					
				case	zdxs.MSG_ERR_SAME_STATION_NAMES		:
					tv.setText("发到站不能为同一站！")																				;
					
					dialog.show()																									;
					
					break																											;
					
				default:
					break																											;
			}
		
		}
	}																															;						

	/**
	 * A separate handler, used only for the delayed autocomplete rebind after the swap button.
	 */
	private Handler myHandler = new Handler()	{
		@Override
		public void handleMessage(Message msg) {

			switch( msg.what ) {
				case MSG_BIND_AUTOCOMPLETE	:
					BindAutoComplete(true)																;
					break																				;
				default:
					break																				;
			}
					
		}
	}																								;						
	
	/**
	 * Cancelled in onDestroy. task posts zdxs.SHOWMAINSCREEN, the one what-value for which handler
	 * builds no dialog.
	 */
	Timer timer = new Timer()																		;
	
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			handler.sendEmptyMessage(zdxs.SHOWMAINSCREEN)															;
		}
	}																								;
	
	/**
	 * Finds routes with one change of train. zzcx.searchByTransfer returns the indexes of stations
	 * reachable from both ends. For each one, zzcx.getMinDistance gives the shortest distance in
	 * element 0 and a count in element 1, once for the leg to the station and once for the leg
	 * from it. The candidates are sorted by total distance and the closest becomes dzTmp. The
	 * direct results of fz to dzTmp and of dzTmp to dz are joined into sDesk.lstImageItem, and
	 * sDesk opens with the extras "fz", "dz" and "dzTmp".
	 */
	public void searchByTransfer( String fz , String dz ) {
											
		// Cleared first, so when no transfer station exists the result screen's static list is
		// left empty instead of holding the previous search.
		sDesk.lstImageItem									=	new ArrayList<HashMap<String , Object>>()							;
		
		HashSet<Short> intersections						=	zzcx.searchByTransfer( fz , dz )									;
		
		int	sCounter											=	intersections.size()												;
		
		if( sCounter > 0 ){
			vars.intersections_zzcx							=	new ArrayList<TransferInfo>()										;
			
			Iterator<Short> iterator						= 	intersections.iterator()											;
			
			// sCounter equals the set size, so the iterator yields exactly one index per pass; the
			// order is arbitrary until the sort below.
			for(int i=0;i<sCounter;i++) {					
				TransferInfo transferInfo					=	new TransferInfo()													;
				
				transferInfo.CHstationIdx					=	iterator.next()														;
				
				String tmpCHstation							=	zzcx.getZMHZSYByCCTKSY( transferInfo.CHstationIdx )					;
							   
				int[] min1									=	zzcx.getMinDistance( fz , tmpCHstation )							;
				
				int[] min2									=	zzcx.getMinDistance( tmpCHstation , dz )							;

				transferInfo.Distance1						=	min1[0]																;
				transferInfo.Counter1						=	min1[1]																;				
				
				transferInfo.Distance2						=	min2[0]																;
				transferInfo.Counter2						=	min2[1]																;	
				
				vars.intersections_zzcx.add(transferInfo)																			;
			}
			
			// Sorts ascending by Distance1 + Distance2: a candidate with legs of 400 and 250
			// (total 650) sorts before one with 500 and 300 (total 800). Equal totals return 0,
			// and Collections.sort is stable, so ties keep the set's iteration order.
			Collections.sort(vars.intersections_zzcx, new Comparator<TransferInfo>() {

				@Override
				public int compare(TransferInfo o1, TransferInfo o2) {
					int Result										=	0														;
					if ( (o1.Distance1 + o1.Distance2) > (o2.Distance1 + o2.Distance2)	) {
						Result										=	1														;				
					}  else if( (o1.Distance1 + o1.Distance2) < (o2.Distance1 + o2.Distance2) ) {
						Result										=	-1														;				
					}
					return Result																				;
				}
										
			})																													;
			
			String dzTmp																		=	null													;
			
			// Element 0 is the candidate with the smallest total; sCounter > 0 guarantees it
			// exists.
			dzTmp														=	zzcx.getZMHZSYByCCTKSY( vars.intersections_zzcx.get(0).CHstationIdx )					;
		
			sDesk.lstImageItem			=	zzcx.search( fz , dzTmp )														;
			
			// Both legs go into one list: the first-leg rows, then the second-leg rows.
			sDesk.lstImageItem.addAll( zzcx.search( dzTmp , dz ) )															;
			
			vars.startActivity(this , sDesk.class , new String[]{"fz" , "dz" , "dzTmp"} , new String[]{ fz , zd , dzTmp } )	;
		} else {
			vars.msgTohandler(this, "提示", "没有可以直接中转的车站!", vars.nMessage(MSG_EmptyMessage) , null, handler);
		}
		
	}
	
	/**
	 * Called from the menu buttons. Whatever button is pressed, the menu panel is hidden
	 * afterwards.
	 */
	public void menuClickListener( View target ) {
		View DialogView = null																	;
		CustomDialog dlgAbout= null																;
		
		switch( target.getId() ) {
			case R.id.btn_about :
				// vars.ScreenType is set by loadStatus, so pad devices get the pad variant of the
				// about page.
				DialogView = factory.inflate(vars.ScreenType == zdxs.DeviceScreenType.AndroidPAD ? 
						R.layout.bj_aboutme_pad : R.layout.bj_aboutme,null )					;
				dlgAbout = new CustomDialog( this , R.style.dialog )							;
				dlgAbout.setContentView( DialogView )											;
				dlgAbout.show()																	;
				break																			;
				
			case R.id.btn_update:
				showCheckupdateDlg()															;
				break																			;
				
			case R.id.btn_exit:
				showExitDlg()																	;
				break																			;
				
			default:
				break																			;
		}
		
		menu_main.setVisibility(View.GONE)														;
	}
	
	/**
	 * Builds a non-cancelable update dialog, so only its buttons close it. The start button
	 * disables itself so one dialog cannot start the update twice, and both cancel buttons set the
	 * static wantupdate.CancellNow before closing. update is assigned after show(), but clicks are
	 * handled on the main thread only after this method returns, so the start button finds it set.
	 */
	private void showCheckupdateDlg(){
		View dlgView	=	factory.inflate(R.layout.dlg_update, null)								;
		
		mDialogforUpdate=	new CustomDialog(this, R.style.dialog)									;
		
		mDialogforUpdate.setContentView(dlgView)												;
		
		mDialogforUpdate.setCancelable(false)													;
		
		dlgView.findViewById(R.id.btn_update_start)			
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						update.start()															;
						arg0.setEnabled(false)													;
					}
				})																				;
		
		dlgView.findViewById(R.id.btn_update_cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						wantupdate.CancellNow =	true											;						
						mDialogforUpdate.cancel()												;
					}
				})																				;
				
		dlgView.findViewById(R.id.btn_update_cancel_top)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						wantupdate.CancellNow =	true											;						
						mDialogforUpdate.cancel()												;
					}
				})																				;
		
		mDialogforUpdate.show()																	;
		
		update = new wantupdate(mDialogforUpdate)												;								

	}
	
	/**
	 * Reads the four text fields straight from the views, so it saves what is on screen even if
	 * qs, zd, cc or cz are stale. All keys go into this activity's private preferences in one
	 * commit, and loadStatus reads them back.
	 */
	private void saveStatus() {
		
		String zzcx_qs					=		((EditText)	findViewById( R.id.tStart ))	
														.getText()
														.toString()
														.trim()						;
		String zzcx_zd					=		((EditText)	findViewById( R.id.tEnd ))
														.getText()
														.toString()
														.trim()						;
		
		String cccx_cc					=		((EditText)	findViewById( R.id.txt_ccmc ))
														.getText()
														.toString()
														.trim()						;
		
		String czcx_cz					=		((EditText)	findViewById( R.id.txt_czmc ))
														.getText()
														.toString()
														.trim()						;
		
	    SharedPreferences uiState = getPreferences(MODE_PRIVATE)									;
	    
	    SharedPreferences.Editor editor = uiState.edit();								
	    
	    editor.putString( "zzcx_qs" , zzcx_qs )											;		 
	    
	    editor.putString( "zzcx_zd" , zzcx_zd ) 										;
	    
    	// The layout is stored as its position in zdxs.ZZCX_LAYOUT_LIST. loadStatus maps that
    	// position back through the same list, so the list's order must stay fixed.
    	int index = vars.getIdxInArray( vars.LAYOUT_ZZCX , zdxs.ZZCX_LAYOUT_LIST);
	    
	    editor.putInt( "zzcx_layout_mode" , index )										;
	    
	    editor.putString( "cccx_cc" , cccx_cc )											;
	    
	    editor.putString( "czcx_cz" , czcx_cz )											;
	    
	    editor.commit()																	;								
	}
	
	/**
	 * Writes to the same private preference file as saveStatus; commit writes synchronously before
	 * returning.
	 */
	private void saveInfos( String key , String value ) {
	    SharedPreferences uiState = getPreferences(MODE_PRIVATE)									;
	    SharedPreferences.Editor editor = uiState.edit()								;
	    editor.putString(key, value)													;
	    editor.commit()																	;
	}
	
	private void deleteInfos( String key ) {
	    SharedPreferences uiState = getPreferences(MODE_PRIVATE)									;
	    SharedPreferences.Editor editor = uiState.edit()								;
	    editor.remove(key)																;
	    editor.commit()																	;
	}
	
	/**
	 * Returns null when the key is absent. Callers treat null as "not set": no stored version, or
	 * links not locked.
	 */
	private String loadInfos( String key ) {
		return getPreferences(MODE_PRIVATE).getString(key, null)									;
	}
	
	/**
	 * Reads the separate recent-routes store, whose keys run from line1 to lineN, with N the
	 * number of entries, oldest first. Returns null for an empty store, which the recent-routes
	 * button reports with a toast; otherwise element i holds key "line" + (i + 1).
	 */
	private String[] loadRecentLine() {
		
		String[] Rtns									=	null																;
		
	    SharedPreferences uiState 	= 	getSharedPreferences(zdxs.RecentlinesDbname, MODE_PRIVATE)												;
	    
	    Map<String,?> allData		=	uiState.getAll()																	;
	    
	    int RecCount				=	allData.size()																		;
	    
	    if( RecCount > 0 ) {
		    
		    Rtns					=	new String[RecCount]																;
		    
		    for(int i=0;i<RecCount;i++)			
		    	Rtns[i]				=	uiState.getString("line" + (i + 1) , null)											;
	    }
		    
	    return Rtns																												;
	}
	
	/**
	 * Keeps at most six routes, with the oldest in line1 and the newest in the highest key. A
	 * route equal to the current newest entry is skipped, so repeating a search adds nothing;
	 * earlier copies of a route can remain. Below six entries the route goes to the next free key.
	 * At six, line2 to line6 shift down one place and the route goes to line6, so A..F plus G
	 * becomes B, C, D, E, F, G.
	 */
	private void saveRecentLine(String thisStart , String thisEnd) {
	    SharedPreferences uiState 	= 	getSharedPreferences(zdxs.RecentlinesDbname, MODE_PRIVATE)												;
	    SharedPreferences.Editor editor = uiState.edit()																	;
	    
	    Map<String,String> allData	=	(Map<String, String>)uiState.getAll()												;
	    
	    int RecCount				=	allData.size()																		;
	    
	    // Stored as "start-end"; HashMap_recentlines and the list's click listener split on "-" to
	    // get the two names back.
	    String key					=	thisStart + "-" + thisEnd															;
	    
	    // RecCount <= 0 is tested first, so the newest-entry lookup runs only when a
	    // line<RecCount> key can exist.
	    if( RecCount <= 0 || !( allData.get("line" + RecCount).equals(key) ) ) {
		    
		    if(RecCount < 6) {
			    editor.putString( "line" + (RecCount + 1) , key )															;
			    editor.commit()																								;
		    } else {
			    editor.remove("line1")																						;
			    editor.commit()																								;
		    	// Reads go through uiState, which still holds line2 to line6, because the puts on
		    	// editor take effect only at the next commit.
		    	editor.putString("line1", uiState.getString("line2", null))													;
		    	editor.putString("line2", uiState.getString("line3", null))													;
			    editor.putString("line3", uiState.getString("line4", null))													;
			    editor.putString("line4", uiState.getString("line5", null))													;
			    editor.putString("line5", uiState.getString("line6", null))													;
			    editor.putString("line6", key)																				;
			    editor.commit()																								;
		    }
	    }
	    
	}
	
	/**
	 * Defaults to empty strings, so setText and onDestroy's trim calls get non-null values on a
	 * first start. saveStatus writes all four keys together, so the presence of zzcx_qs stands for
	 * all of them.
	 */
	private void loadStatus() {
	       qs						= "";
	       zd						= "";
	       cc						= ""; 
	       cz						= ""; 
		SharedPreferences settings 	= getPreferences(MODE_PRIVATE)					;
		
		boolean haveData			= settings.contains("zzcx_qs")		;
		
		if(	haveData ) {
	       qs						= settings.getString("zzcx_qs" , null) ;
	       zd						= settings.getString("zzcx_zd" , null) ;
	       cc						= settings.getString("cccx_cc" , null) ; 
	       cz						= settings.getString("czcx_cz" , null) ; 
		}
		
       vars.ScreenType				= 	vars.getAndroidScreenType(this)			  												;        
        
		// On pads, slots 3 and 4 of the shared static layout list are replaced with pad layouts
		// before the saved index is resolved against it.
		if(  vars.ScreenType ==  zdxs.DeviceScreenType.AndroidPAD ) {
			zdxs.ZZCX_LAYOUT_LIST[3]	=	R.layout.zzcx_form_3_pad_small_pad													;
			zdxs.ZZCX_LAYOUT_LIST[4]	=	R.layout.zzcx_form_4_pad_big_pad													;			
		}
		
		int zzcxLytId							=	settings.getInt(
																"zzcx_layout_mode" 
																, vars.ScreenType == zdxs.DeviceScreenType.AndroidPAD ? 3 : 0		
																)																;  //3-smallpad 4-bigpad
		
		// A negative stored index falls back to slot 1, so the array lookup below gets a
		// non-negative position.
		if(	zzcxLytId < 0	) 
			zzcxLytId								=	1																		;
		
		// vars.LAYOUT_ZZCX holds the chosen layout resource; saveStatus maps it back to its index
		// when saving.
		vars.LAYOUT_ZZCX							=	zdxs.ZZCX_LAYOUT_LIST[zzcxLytId]										;					
		
		
	}																														
	
	/**
	 * With true, gives each of the three station fields a CityAdapter if it has none and sets the
	 * threshold to 1, so suggestions appear after one character. With false, the threshold becomes
	 * 30, so text shorter than 30 characters opens no dropdown. Callers use false, then setText,
	 * then true, so programmatic fills pop up nothing. The views are looked up once and cached.
	 */
	private void BindAutoComplete( boolean bind ) {
		
		if( act_qdz == null ) {
			act_qdz							=		(AutoCompleteTextView) findViewById(R.id.tStart)	;
			act_zdz 						=		(AutoCompleteTextView) findViewById(R.id.tEnd)	;
			act_czcx 						=		(AutoCompleteTextView) findViewById(R.id.txt_czmc)	;
		}
		
		
		if( bind ) {
			
			// A new adapter is built on every true call, but only fields without an adapter get
			// it, so after the first bind the original adapter stays in place.
			CityAdapter<String> cAdapter	=	new CityAdapter	<String>(
												sFrm , 
												R.layout.dropdown_item, 
												zdxs.myVars.autocomplete_hz, 
												zdxs.myVars.autocomplete_zm												
												)											;
			
			if( act_qdz.getAdapter() == null )
				act_qdz.setAdapter( cAdapter )												;

			act_qdz.setThreshold( 1 )														;
	
			if( act_zdz.getAdapter() == null ) 
				act_zdz.setAdapter( cAdapter )												;					
			
			act_zdz.setThreshold( 1 )														;
	
			if( act_czcx.getAdapter() == null ) 
				act_czcx.setAdapter( cAdapter )												;					
			
			act_czcx.setThreshold( 1 )														;
	    	
		} else {
			act_qdz.setThreshold( 30 )														;
			
			act_zdz.setThreshold( 30 )														;
			
			act_czcx.setThreshold( 30 )														;
		}
	}																											
	
	/**
	 * One map per stored route: "A-B" becomes {Keyflds[0]: "A", Keyflds[1]: "B"}. A string without
	 * "-" still adds an empty map, so row positions keep matching RecentLinesvals indexes for the
	 * click listener; any parts after the second are dropped.
	 */
	private ArrayList<HashMap<String, Object>> HashMap_recentlines(String[]Keyflds , String[] LastRecentlines) {

		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String,Object>>()				;
	
		String[] sd		=	null																				;		
		
		HashMap<String, Object> map = null																		;
		
		for( int i = 0 ; i < LastRecentlines.length ; i++ ) {
			map			=	new HashMap<String, Object>()														;
			
			sd			=	LastRecentlines[i].split("-")														;		
			
			if( sd.length >= 2 ) {
			
				map.put(Keyflds[0]	, sd[0])																	;
			
				map.put(Keyflds[1]	, sd[1])																	;
			}
			
			lstImageItem.add(map)																				;
		}			

		return lstImageItem																						;
	}
	
	/**
	 * One map per entry, with five values in Keyflds order: icon, caption, description, size and
	 * link. Keyflds therefore needs at least five names.
	 */
	private ArrayList<HashMap<String, Object>> HashMap_goodsoftwares(String[]Keyflds , zdxs.adStruct[] adInfos) {

		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String,Object>>()				;
	
		HashMap<String, Object> map = null																		;
		
		for( int i = 0 ; i < adInfos.length ; i ++ ) {
			map			=	new HashMap<String, Object>()														;
			
			map.put(Keyflds[0]	, adInfos[i].Icon48)															;
			
			map.put(Keyflds[1]	, adInfos[i].caption)															;
			
			map.put(Keyflds[2]	, adInfos[i].descri)															;
			
			map.put(Keyflds[3]	, adInfos[i].sizeM)																;				

			map.put(Keyflds[4]	, adInfos[i].url)																;				
			
			lstImageItem.add(map)																				;
		}			

		return lstImageItem																						;
	}	
	
	/**
	 * Fills the fourth tab with a fixed list of ten recommended apps. Each row's softwareitems_url
	 * view receives the link, and the click handler reads the link back from that view to open it.
	 */
	private void loadBasegoodsoftwares() {
		
		ListView lv_softwares = (ListView)findViewById( R.id.stable_softwaresContents )							;
		
		// All ten slots are filled below, so adding an entry means enlarging this array.
		zdxs.adStruct[] basesoftinfos	=	new zdxs.adStruct[10]												;
		
		for( int i = 0 ; i < basesoftinfos.length ; i++ ) 
			basesoftinfos[i]	=	new zdxs.adStruct()															;
		
		basesoftinfos[0].Icon48 = R.drawable.icon_soft_rdphb												;
		basesoftinfos[0].caption= "热点排行榜"																;
		basesoftinfos[0].descri = "快速浏览社会关注度最高新闻事件"												;
		basesoftinfos[0].sizeM = "1.0M"																		;
		basesoftinfos[0].url = "http://www.railtimes.example/ucweb/adrdphb.htm"								;	

		basesoftinfos[1].Icon48 = R.drawable.icon_soft_alt													;
		basesoftinfos[1].caption= "爱乐透彩票"																;
		basesoftinfos[1].descri = "福彩体彩中心手机投注平台"													;
		basesoftinfos[1].sizeM = "wap"																		;
		basesoftinfos[1].url = "http://www.railtimes.example/ucweb/adalt.htm"								;	

		basesoftinfos[2].Icon48 = R.drawable.icon_soft_glht													;
		basesoftinfos[2].caption= "格林豪泰连锁酒店"															;
		basesoftinfos[2].descri = "排名第一位的全外资连锁酒店"													;
		basesoftinfos[2].sizeM = "2.1M"																		;
		basesoftinfos[2].url = "http://www.railtimes.example/ucweb/adglht.htm"								;	

		basesoftinfos[3].Icon48 = R.drawable.icon_soft_360zs												;
		basesoftinfos[3].caption= "360手机助手"																;
		basesoftinfos[3].descri = "数十万款Android软件和游戏供您下载，360安全中心检测全方位安全保障"			;
		basesoftinfos[3].sizeM = "2.2M"																		;
		basesoftinfos[3].url = "http://openbox.mobilem.360.cn/channel/getUrl?src=cp&app=360box"				;	
		
		basesoftinfos[4].Icon48 = R.drawable.icon_soft_kg													;
		basesoftinfos[4].caption= "酷狗音乐"																;
		basesoftinfos[4].descri = "最多人使用的音乐软件!"														;
		basesoftinfos[4].sizeM = "3.9M"																		;
		basesoftinfos[4].url = "http://www.railtimes.example/ucweb/adkg.htm"								;	

		basesoftinfos[5].Icon48 = R.drawable.icon_soft_youni												;
		basesoftinfos[5].caption= "Youni短信"																;
		basesoftinfos[5].descri = "简单 , 易用 , 畅行全球."													;
		basesoftinfos[5].sizeM = "4.0M"																		;
		basesoftinfos[5].url = "http://www.railtimes.example/ucweb/adyouni.htm"								;	

		basesoftinfos[6].Icon48 = R.drawable.icon_soft_sjgj													;
		basesoftinfos[6].caption= "QQ手机管家"																;
		basesoftinfos[6].descri = "加速引擎再度升级,内存清理更快更精准"											;
		basesoftinfos[6].sizeM = "4.5M"																		;
		basesoftinfos[6].url = "http://www.railtimes.example/ucweb/adqqgj.htm"								;	

		basesoftinfos[7].Icon48 = R.drawable.icon_soft_360													;
		basesoftinfos[7].caption= "360手机卫士"																;
		basesoftinfos[7].descri = "正版360手机卫士,手机必备"													;
		basesoftinfos[7].sizeM = "1.1M"																		;
		basesoftinfos[7].url = "http://www.railtimes.example/ucweb/ad360.htm"								;	

		basesoftinfos[8].Icon48 = R.drawable.icon_soft_ucweb												;
		basesoftinfos[8].caption= "UCWEB 浏览器"															;
		basesoftinfos[8].descri = "最快最省流量手机浏览器!"													;
		basesoftinfos[8].sizeM = "2.1M"																		;
		basesoftinfos[8].url = "http://www.railtimes.example/ucweb/aduc.htm"								;	

		basesoftinfos[9].Icon48 = R.drawable.icon_soft_ldt													;
		basesoftinfos[9].caption= "来电通"																	;
		basesoftinfos[9].descri = "功能强大的来电/去电归属地显示软件"											;
		basesoftinfos[9].sizeM = "2.3M"																		;
		basesoftinfos[9].url = "http://www.railtimes.example/ucweb/adldt.htm"								;	
		
		ArrayList<HashMap<String, Object>> lstItems = HashMap_goodsoftwares( zdxs.SoftwareFlds , basesoftinfos )	;
		
		adAdapter	saItems	=	new adAdapter(													//创建适配器并将数据绑定导适配上
									this																	,
									lstItems																,
									R.layout.listview_item_adv												,
									zdxs.SoftwareFlds														,
									new int[]{																//适配到的项目								
			 															R.id.softwareitems_ico					,
			 															R.id.softwareitems_title				,
			 															R.id.softwareitems_descri				,
			 															R.id.softwareitems_sizeM				,
			 															R.id.softwareitems_url
									}																		
								)																			;
		
	    															//添加并且显示
		lv_softwares.setAdapter(saItems)																	;
		
		lv_softwares.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(
						AdapterView<?> arg0, 
						View arg1,
						int idx, 
						long arg3) {
														
					// The link comes from the clicked row's text view rather than from lstItems,
					// so the row layout must keep that view bound to the link field.
					TextView URL	=	(TextView)arg1.findViewById(R.id.softwareitems_url)					;
															
					String	url		=	URL.getText().toString()											;
															
					openUrl( url )																			;
				}})																							;
	}
	
	/**
	 * Opens only http or https links, compared without regard to case. A null, a string with no
	 * scheme such as a bare host name, or any other scheme returns silently. The intent asks for a
	 * browsable text/html viewer.
	 */
	private void openUrl( String url ) {
		if( url == null ) return																			;
		Uri uri = Uri.parse( url );
		String scheme = uri.getScheme()																		;
		if( !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) ) return					;
		Intent browserIntent = new Intent( Intent.ACTION_VIEW )												;
		browserIntent.setDataAndType(uri, "text/html")														;
		browserIntent.addCategory( Intent.CATEGORY_BROWSABLE )												;
		startActivity(browserIntent)																		;
	}
	
	/**
	 * Runs once, from onCreate. loadStatus must come first because the fields are filled from qs
	 * and zd; then the buttons are wired, autocomplete is bound, background checks start, and
	 * menu_main is found last.
	 */
	private void loadConfig( ) {

		loadStatus()																						;
		
		loadBasegoodsoftwares()																				;
		
		et_start		=	(EditText)findViewById(R.id.tStart)												;
		
		et_end			=	(EditText)findViewById(R.id.tEnd)												;

		et_start.setText(qs)																				;	
		
		et_end.setText(zd)																					;		
		
		// Shared by the search button and the swap button; the swap button exchanges start and end
		// and then searches the reversed route.
		zzcxCmdClickListener	=	new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														qs				=	et_start.getText().toString().trim()				;
														zd				=	et_end.getText().toString().trim()				;
														
														// The trimmed texts are compared, so two empty
														// fields also count as the same station and no
														// search runs.
														if( qs.equals(zd) ) {
															handler.sendEmptyMessage(zdxs.MSG_ERR_SAME_STATION_NAMES)													;
														} else {
														
															if( v.getId() == R.id.zzcx_btn_fx ) {
																
																String tmp = qs																;
																
																qs = zd																		;
																
																zd = tmp																	;
																
																// Suppresses suggestions while the swapped texts are
																// written back; MSG_BIND_AUTOCOMPLETE restores
																// threshold 1 one second later on myHandler.
																BindAutoComplete( false )													;
																
																et_start.setText(qs)														;	
																
																et_end.setText(zd)															;													
																
																myHandler.sendEmptyMessageDelayed( MSG_BIND_AUTOCOMPLETE , 1000)			;
																
															}
														
															// A repeat of the last successful route reopens
															// sDesk with the rows still held in
															// sDesk.lstImageItem. last_fz starts as null and
															// qs.equals(null) is false, so the first search goes
															// through.
															if( qs.equals( last_fz ) && zd.equals( last_dz ) ) {
																vars.startActivity(solvinix_2.this , sDesk.class , new String[]{"fz" , "dz"} , new String[]{ qs , zd } );
															} else {
																toast_zzcx	=	Toast.makeText( solvinix_2.sFrm ,"查询中,请稍等...", Toast.LENGTH_SHORT )												;
																
																toast_zzcx.show()																						;
																
																// 等待线路数据加载完毕
																while( dataLoader.dataLoadComplete.get() < 10 );
																
																//开始查询车次
		
																new Thread() {
																	@Override
																	public void run() {
																		
																		sDesk.lstImageItem		=	zzcx.search(qs, zd)														;
																		
																		if( sDesk.lstImageItem != null && sDesk.lstImageItem.size() > 0 ) {
																			
																			vars.startActivity(
																					solvinix_2.this , 
																					sDesk.class , 
																					new String[]{"fz" , "dz"} , 
																					new String[]{ qs , zd } )															;
																			
																			last_fz	=	qs																			;
																			
																			last_dz	=	zd																			;
																			
																			saveRecentLine(last_fz, last_dz)														;
																			
																			if( solvinix_2.this.toast_zzcx != null )
																				solvinix_2.this.toast_zzcx.cancel()													;
																			
	
																		} else {
																			
																			// The list above now holds this search, so the last
																			// route can no longer be reopened from it.
																			last_fz	=	null																		;
																			
																			solvinix_2.this.toast_zzcx.cancel()														;
																			
																			// The failure reason travels in arg1, so handler can
																			// pick the message on the main thread.
																			Message msg			=	new Message()												;
																			
																			msg.what			=	MSG_ZZCXresult												;
																			
																			msg.arg1			=	zzcx.ErrCode												;

																			handler.sendMessage( msg )																;
																			
																			if( solvinix_2.this.toast_zzcx != null )				
																				solvinix_2.this.toast_zzcx.cancel()													;
																		}
																	}																					
																}.start()																							;																						
															}	
														}											
													}	
													
												}																													;	
									
		// Opens a dialog listing the stored routes. Picking one fills the start and end fields,
		// and the delete button empties the whole store.
		go_recentlines						=		(ImageButton) findViewById(R.id.zzcx_btn_recentline)				;
		
		go_recentlines.setOnClickListener(
												new View.OnClickListener() {
													
													@Override
													public void onClick(View arg0) {
														
														View DialogView =	factory.inflate(R.layout.bj_recentlines, null)						;
														
														lv_recentlines	=	(ListView)DialogView.findViewById(R.id.Sys_lv_recentlines)			;
														
														RecentLinesvals =	loadRecentLine()													;
														
														if( RecentLinesvals == null ) {
															Toast.makeText(solvinix_2.this, "暂无历史路线!", Toast.LENGTH_SHORT).show()			;
														} else {

															// Keys "a" and "b" must match the from array of the
															// SimpleAdapter below.
															lstImageItem			=	HashMap_recentlines( new String[]{"a" , "b"} , RecentLinesvals );
																														
															SimpleAdapter	saImageItems	=	new SimpleAdapter(solvinix_2.this				,
																										lstImageItem						,
																										R.layout.recentlines	,
																										new String[] {"a"		,
																														"b"}	,
																										new int[ ] { R.id.recentlines_star	,
																													 R.id.recentlines_end}	);
																														
														        
																lv_recentlines.setAdapter(saImageItems)												;
																
																dlgRecentLines	=	new CustomDialog(solvinix_2.this, R.style.dialog)				;
																
																dlgRecentLines.setContentView(DialogView)											;
																
																dlgRecentLines.setTitle("历史路线")													;
																
																dlgRecentLines.findViewById(R.id.btn_back) 											
																			  .setOnClickListener(
																					new View.OnClickListener() {
																						@Override
																						public void onClick(View arg0) {
																							dlgRecentLines.cancel()		;
																						}
																					})										;
																
																dlgRecentLines.findViewById(R.id.btn_deleteAll)
																			  .setOnClickListener(
																					new View.OnClickListener() {
																						
																						@Override
																						public void onClick(View arg0) {
																							try {
																								
																								SharedPreferences uiState 	= 	getSharedPreferences(zdxs.RecentlinesDbname, MODE_PRIVATE)	;
																								SharedPreferences.Editor editor = uiState.edit()					;
																								// clear() empties the whole recent-routes store, so
																								// loadRecentLine returns null afterwards.
																								editor.clear();
																								editor.commit()													;
																								dlgRecentLines.cancel()											;
																								Toast.makeText(solvinix_2.this, 
																								"已经清空了历史路线", 
																								Toast.LENGTH_SHORT).show()										;
																							} catch( Exception e ) {
																								Toast.makeText(solvinix_2.this, 
																									 "删除失败,请稍后再试!", 
																									 Toast.LENGTH_SHORT).show()									;
																							}
																						}
																					})													;
																
																dlgRecentLines.show()												;
																
																lv_recentlines.setOnItemClickListener(
																		new AdapterView.OnItemClickListener() {

																			@Override
																			public void onItemClick(
																					AdapterView<?> arg0, 
																					View arg1,
																					int idx, 
																					long arg3) {
																	
																				if( idx >= 0 ){
																					
																					// Rows match RecentLinesvals positions because
																					// HashMap_recentlines adds one map per string;
																					// split("-") yields the start in element 0 and the
																					// end in element 1.
																					String sfzd[]	=	RecentLinesvals[idx].split("-")					;
																					
																					// Calling with false and then true around the
																					// setText calls keeps the dropdown closed while the
																					// fields are filled, and restores normal suggestions
																					// afterwards.
																					solvinix_2.this.BindAutoComplete( false )										;
																					
																					((EditText)findViewById(R.id.tStart)).setText(sfzd[0].trim())				;
																					
																					((EditText)findViewById(R.id.tEnd)).setText(sfzd[1].trim())					;
																					
																					solvinix_2.this.BindAutoComplete( true )										;
																					
																					dlgRecentLines.dismiss()													;
																				}
																				
																			}});
																
														}																												

													}
												});															
		
		go1											=		(Button) findViewById(R.id.go1)		;									

		go1_fx										=		(ImageButton) findViewById(R.id.zzcx_btn_fx)		;									
		
		go1_fx.setOnClickListener(zzcxCmdClickListener)											;
		
		go1.setOnClickListener(zzcxCmdClickListener)												;
		
		go2											=		(Button) findViewById	(R.id.go2)		;									
				
		((EditText)findViewById	(R.id.txt_ccmc)).setText(cc)	;					
		
		// Train-number search. CheckCCVal rejects bad formats before any thread starts. Otherwise
		// a cccx thread runs the query, while a second thread waits until cccx.RunOut is no longer
		// -1, then reads solvinix_2.myCClist. It either posts MSG_NoSuchTrain, or fills SCR_CCCX's
		// static caption and rows and opens that screen.
		go2.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						cc							=		((EditText)findViewById	(R.id.txt_ccmc)).getText().toString().trim()	;						
						
						if( CheckCCVal( cc ) == false ) {
					        handler.sendEmptyMessage(MSG_NoSuchTrain);
						} else {
							CCCX			=		new Thread( new cccx( cc , 1 , 1) ); // Thread对象
							CCCX.start()															;
							
						    toast_zzcx		=		Toast.makeText( solvinix_2.sFrm ,"查询中,请稍等...", Toast.LENGTH_SHORT);
						    toast_zzcx.show()																;
							
							new Thread() {
								@Override
								public void run() {
									while( cccx.RunOut == -1 )	{
										
									}
									
									int lstCount = solvinix_2.myCClist.size()											;
									
									if( toast_zzcx != null )
										toast_zzcx.cancel()															;
								
									if( lstCount <= 0 ){                                            
									   handler.sendEmptyMessage(MSG_NoSuchTrain)									; 
								    } else {
								    	
								    	// For train "K1" with 3 matches the caption reads "K1 符合条件
								    	// [共3列] ", with the count taken from myCClist.size().
								    	SCR_CCCX.sCaption		=		cc + " 符合条件 " + " [共" + solvinix_2.myCClist.size() + "列] "	;
								    	
								    	SCR_CCCX.lstImageItem	= 		HashMap_cccx_scr1(												//列车查询
												zdxs.fd_CCCX_SCR1_keyflds									,								//查询参数				
												solvinix_2.myCClist												    							
											)																											;
								    	
								    	saveStatus()																									;
								    	
								        vars.startActivity(solvinix_2.this , SCR_CCCX.class , null , null)												;
									}
								}
							}.start()																													;
						}
					}		
				})																											;											
		
		go3											=		(Button) findViewById	(R.id.go3)		;									
				
		((EditText)findViewById	(R.id.txt_czmc)).setText(cz)	;					
		
		// Station search. Unlike the train-number button, there is no format check. A czcx thread
		// runs the query, and the waiting thread reads czcx.CzcxInfo once czcx.RunOut leaves -1,
		// then fills SCR_CZCX's static caption and rows and opens that screen.
		go3.setOnClickListener(
				new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {

						cz							=		((EditText)findViewById	(R.id.txt_czmc)).getText().toString().trim()	;						
						
						CZCX			=		new Thread( new czcx( cz ) ); // Thread对象
						CZCX.start()															;
						
						toast_zzcx		=		Toast.makeText( solvinix_2.sFrm ,"查询中,请稍等...", Toast.LENGTH_SHORT);
						toast_zzcx.show()																;
						
						new Thread() {
							@Override
							public void run() {
								while( czcx.RunOut == -1 )	{
									
								}
								
								int lstCount = czcx.CzcxInfo.size()												;
								
								if( toast_zzcx != null )
									toast_zzcx.cancel()															;
							
								if( lstCount <= 0 ){                                            
								   handler.sendEmptyMessage(0)													; 
							    } else {
							    	
							    	SCR_CZCX.sCaption		=		cz + " 过往车次 " + " [共" + czcx.CzcxInfo.size() + "列] "	;
							    	
							    	SCR_CZCX.lstImageItem	= 		HashMap_czcx_scr1(												//车站查询
											zdxs.fd_CZCX_SCR1_keyflds									,								//查询参数				
											czcx.CzcxInfo												    							
										)																											;
							    	
							    	saveStatus()																								    ;
							    	
							        vars.startActivity(solvinix_2.this , SCR_CZCX.class , null , null)											;
								}
							}
						}.start()																													;
					}		
				})																											;											
		
		BindAutoComplete( true )																													;
				
		new Thread( new backyard() ).start()			;	//后台检测更新,两个升级地址都失败时 waitbackyard 等它的结果
		// Runs the startup checks off the main thread. If vars.needRemindUsrUpdate says so, the
		// reminder dialog is posted after one second. newVerOnServer starts true and becomes false
		// only when a stored lastver is greater than R.string.dataver. With lastver 5 and dataver
		// 4, the version view is marked at once and no online check runs; with 4 and 4, a check
		// runs on wifi. Both values must be decimal integers for parseInt.
		new Thread() {																														
			@Override																														
			public void run() {	
				
				if( vars.needRemindUsrUpdate(solvinix_2.this)																				)
					handler.sendEmptyMessageDelayed(MSG_Reminder_dlg_show , 1000)														;
				
				
				boolean newVerOnServer			=	true																				;
				String lastVer			=	loadInfos("lastver")																		;
				
				if( lastVer != null ) {
					
					int lastVerNum		=	Integer.parseInt(lastVer)																	;
					int curDataVerNum	=	Integer.parseInt(solvinix_2.sFrm.getResources().getString( R.string.dataver ))				;
					
					if( lastVerNum > curDataVerNum )
						newVerOnServer	=	false																					;
				}
				
				if( !newVerOnServer ) {
					handler.sendEmptyMessage(MSG_NewVersionRemindToUser)															;
				}
				
				// Network checks run only on wifi. A "-1" link reply hides the link and any other
				// reply, "-2" included, shows it. Then a reply of 1 from checkNewVersion for the
				// first update address posts MSG_NewVersionFounded.
				if( vars.isWifi(solvinix_2.this) ) {

					handler.sendEmptyMessage(
							"-1".equals(checkLinks()) ? MSG_HideMLinks : MSG_ShowMLinks
							)																										;
					
					if( newVerOnServer && wantupdate.checkNewVersion(zdxs.UpdateURLS[0]) == 1									)
						handler.sendEmptyMessage(MSG_NewVersionFounded)																	;
						
					
				} else {
					
					// Off wifi no download happens; the link is shown unless an earlier "-1" left
					// "mlinks" locked.
					if( loadInfos("mlinks") == null )
						handler.sendEmptyMessage(MSG_ShowMLinks)																		;
				}
				
			}
		}.start()																														;
		
		// dispatchTouchEvent and onKeyDown read menu_main.
		menu_main				=	findViewById(R.id.lyt_menu_main)																	;
		
	}
	
	/**
	 * Saves the forms, and adds the route in qs and zd to the recent routes when both ends are
	 * non-empty; saveRecentLine skips the route if it is already the newest entry.
	 */
	@Override
	protected void onDestroy() {
		saveStatus()																													;
		if( qs.trim().length() > 0 && zd.trim().length() > 0 )
			saveRecentLine(qs , zd)																										;
		
		timer.cancel()																													;
		super.onDestroy()																												;

	}											
	
	/**
	 * Accepts a train number of 1 to 5 characters after trimming and upper-casing: either all
	 * digits, or a first letter found in zdxs.CCZMs followed by digits. "123" passes, and "g12"
	 * passes as "G12" if 'G' is in CCZMs; a lone "G", "123456" and "G12A" fail. The
	 * do-while(false) gives each check an early break that leaves rtn false.
	 */
	private boolean CheckCCVal( String cc ) {	
		boolean			rtn							=		false													;
        String SubStr								=		null													;
        String newCC								=		cc.trim().toUpperCase()									;
        boolean ISALLNO								=		false													;
        boolean have								=		false													;
        
        int len										=		newCC.length()										;
        
        do {
        
	        if( (len > 5) || (len <= 0) ) 	break																						;
	        
	        ISALLNO									=		zdxs.myVars.IsRealNumber( newCC )						;
	        
	        if( ! ISALLNO ) {
	        	
	        	char chr							=		newCC.charAt(0)											;
		        
		        for(int i=0;i<zdxs.CCZMs.length;i++)  {
		        	if( zdxs.CCZMs[i] == chr ) 
		        			{have = true;break;}
		        }	                              
		        
		        if( !have )	  break																											;
		        
		        if( len <= 1 )  break																											;
		        
		        SubStr								=	newCC.substring( 1 )												;
		        
		        if( !zdxs.myVars.IsRealNumber( SubStr ) ) break																					;
	        } else {
	        	if( len >= 6 )  break																										;
	        }                                            
	        
	        rtn										=		true													;
        
        } while	( false )																													;
        
        return rtn																																	;
	}
	
	/**
	 * Maps zzcx.ErrCode 1, 2 and 3 to a missing start station, a missing end station, and both
	 * missing; every other code gets the no-trains text. handler calls this only for non-zero
	 * codes.
	 */
	static String getDescriByNo( int no ) {
		String des	=	null																									;
		switch( no ){
			case 1 :
				des	=	"无此始发站！"																								;
				break																											;
				
			case 2 :
				des	=	"无此终到站！"																								;
				break																											;
				
			case 3 :
				des	=	"始发站与终到站不存在！"																						;
				break																											;
				
			default:
				des	=	"无过往车次！"																								;
				break																											;
		}
		
		return des																												;
	}
	
	/**
	 * Row i gets its 1-based number under Keyflds[0]. For each j from 1, Keyflds[j] maps to the
	 * label caps[j - 1] plus sclip[j - 1]; if sclip[0] is "K1", Keyflds[1] maps to "车次：K1". caps
	 * has five labels, so Keyflds may have at most six names, and each sclip needs Keyflds.length
	 * - 1 values.
	 */
	private ArrayList<HashMap<String, Object>> HashMap_cccx_scr1(String[]Keyflds , ArrayList<String[]> ccList) {	
		
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String,Object>>()				;
		
		int fldsCount = Keyflds.length																			;
		
		HashMap<String, Object> map = null																		;
				
		String keyFld = null																					;
		
		String keyVal = null																					;
		
		String sclip[] = null																					;
		
		String[] caps = new String[]{"车次：" , "始终：" , "等级：" , "img" , ""}									;
		
		for( int i = 0 ; i < ccList.size() ; i ++ ) {
			
			map			=	new HashMap<String, Object>()														;
			
			sclip		=	ccList.get(i)																		;
			
			map.put(Keyflds[0]	, i + 1)																		;
			
			for( int j = 1 ; j < fldsCount ; j ++ ) {
				keyFld	=	Keyflds[j]																			;
				
				keyVal	=	caps[j - 1] + sclip[j - 1]															;
				
				map.put(keyFld,keyVal)																			;
			}
			lstImageItem.add(map)																				;
		}			

		return lstImageItem																						;
	}	
	
	/**
	 * Uses the same row layout as HashMap_cccx_scr1 but without labels: the 1-based number under
	 * Keyflds[0], then sclip[j - 1] under Keyflds[j].
	 */
	private ArrayList<HashMap<String, Object>> HashMap_czcx_scr1(String[]Keyflds , Vector<String[]> ccList) {	
		
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String,Object>>()				;
		
		int fldsCount = Keyflds.length																			;
		
		HashMap<String, Object> map = null																		;
		
		String keyFld = null																					;
		
		String keyVal = null																					;
		
		String sclip[] = null																					;
		
		for( int i = 0 ; i < ccList.size() ; i ++ ) {
			
			map			=	new HashMap<String, Object>()														;
			
			sclip		=	ccList.elementAt(i)																	;
			
			map.put(Keyflds[0]	, i + 1)																		;
			
			for( int j = 1 ; j < fldsCount ; j ++ ) {
				keyFld	=	Keyflds[j]																			;
				
				keyVal	=	sclip[j - 1]																		;
				
				map.put(keyFld,keyVal)																			;
			}
			lstImageItem.add(map)																				;
		}			

		return lstImageItem																						;
	}			
	
	/**
	 * Downloads on the calling thread, so both callers run it on a worker thread. Any exception
	 * gives "-2", and a null reply or one of at most 8 characters gives "-1"; a 5-character reply
	 * therefore counts as expired.
	 */
	private String checkLinks() {
		
		HttpDownloader downloader	=	new HttpDownloader()														;
		
		String result	=	null																				;
		
		try {
			result	=	downloader.download("http://www.railtimes.example/ucweb/aLinks.txt")					;
			
			if( result == null || result.length() <= 8 ) {
				result	=	"-1"																				;
			}
			
		} catch (Exception e) {
			
			result	=	"-2"																					;
		}
		
		return result																							;
	}
	
	/**
	 * Only tv_share sets the clip and toast texts; the toast appears only when strShow is
	 * non-empty.
	 */
	public void onURLClick(View view) {
		
		String strClip	=	null																				;
		
		String strShow	=	null																				;
		
		switch( view.getId() ) {
		
			case R.id.tv_share: 
				strClip 	=	"【新版】畅途列车时刻表下载地址:www.railtimes.example/railtimes.apk"		;
				strShow		=	"下载地址已复制到剪切板"															;
				break																						;
				
			default:
				break																						;
		}
		
		ClipboardManager  clip=	(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)				;
		
		clip.setText( strClip )																				;
		
		if( strShow != null && !strShow.equals(""))
			Toast.makeText(this	, strShow	, Toast.LENGTH_SHORT).show()									;
		
	}
	
	/**
	 * Acts only when the version view has at least one compound drawable, which
	 * MSG_NewVersionRemindToUser adds; it then opens the update dialog through handler.
	 */
	public void onCheckNewVersion(View view) {
		
		TextView tvVer		=	(TextView) view																	;
		
		Drawable[] drawables=	tvVer.getCompoundDrawables()													;
		
		if( drawables == null ) return																		;
		
		boolean canClick	=	false																			;
		
		for( int i = 0 ; i < drawables.length ; i++ )
			if( drawables[i] != null ) {
				canClick	=	true																			;
				break																						;				
			}

		if( canClick ) 
			handler.sendEmptyMessage(MSG_Reminder_checknew)													;
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {             
		// Back first closes an open menu. With no menu shown, it opens the exit dialog and
		// consumes the key.
		if(keyCode == KeyEvent.KEYCODE_BACK) {                     
			
			if( menu_main.getVisibility() == View.VISIBLE ) {
				menu_main.setVisibility( View.GONE )																	;
				
				return false;
			} else {
				
				showExitDlg()																			;
				
				return true;
			}
		}
		
		if(  keyCode == KeyEvent.KEYCODE_MENU ) {
			
			 try {
	            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            
	            // getCurrentFocus returns null when no view has focus; the exception that follows
	            // is swallowed, so the menu still toggles.
	            imm.hideSoftInputFromWindow(
	            		this.getCurrentFocus().getWindowToken(), 
	            		InputMethodManager.HIDE_NOT_ALWAYS)										;
				} catch (Exception e) {}
			
			menu_main.setVisibility( menu_main.getVisibility() 	==	View.GONE ?	View.VISIBLE : View.GONE )						;												
			
		}
		
		return super.onKeyDown(keyCode, event);      	
	}	
	
	/**
	 * Turns horizontal flings into tab changes. A fling from x 400 to x 250, with 30 pixels of
	 * vertical drift and speed 900, moves 150 > 120 leftward at more than 200, so the next tab
	 * opens, wrapping from 3 to 0. A rightward fling goes to the previous tab, wrapping from 0 to
	 * 3. The method returns false, so the touch is not consumed.
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					if (currentView == maxTabIndex) {
						currentView = 0;
					} else {
						currentView++;
					}
					tabHost.setCurrentTab(currentView);
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					
					if (currentView == 0) {
						currentView = maxTabIndex;
					} else {
						currentView--;
					}
					tabHost.setCurrentTab(currentView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}
	
	/**
	 * titleViews is filled by makeTitleViews. currentView is the index of the shown tab, updated
	 * by both the tab listener and flings.
	 */
	View[] titleViews = null;
	int currentView = 0;
	
	/**
	 * While the menu is shown, a touch whose raw y lies above the menu's top edge hides it: with
	 * screenHeight 800 and a 200-pixel menu, y 500 hides it and y 700 does not. Every event then
	 * goes to the gesture detector before normal dispatch, so flings register even over views that
	 * consume touches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		if( menu_main.getVisibility() == View.VISIBLE ) {
			
			int y	=	(int)event.getRawY()																		;
			
			if( y < vars.screenHeight - menu_main.getHeight() ) {
				
				menu_main.setVisibility(View.GONE)																	;
			}		
		}
		
		gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Builds the four tab indicators from tabmini, with the icon above the caption. captions and
	 * icons must keep four entries, one per tab.
	 */
	private void makeTitleViews(){
		String[]	captions	=	new String[]{
										 "站站查询",
										 "车次查询",
										 "车站查询",
										 "精品推荐"
								}																		;
	
		int[]icons				=	new int []{
			               					R.drawable.collaboration , 
			               					R.drawable.billing, 
			               					R.drawable.advertising, 
			               					R.drawable.software
	           						}																	;
		
		titleViews = new View[4]																			;
		for (int i = 0; i < 4; i++) {
			titleViews[i]			=	LayoutInflater.from(this).inflate(R.layout.tabmini, null)			;
			TextView		text0	=	(TextView) titleViews[i].findViewById(R.id.tab_label)				;
			text0.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0)								;
			text0.setText(captions[i])																		;
			
		}																		
	}			
	
	/**
	 * Builds a new exit dialog on each call. Its OK button finishes the activity, which leads to
	 * onDestroy saving the forms; both cancel buttons close the dialog.
	 */
	public void showExitDlg() {
		
		View DialogView =	factory.inflate(R.layout.bj_exit, null)										;
		dlgExit			=	new Dialog(this, R.style.dialog)											;
		dlgExit.setContentView( DialogView )															;
		
		DialogView.findViewById(R.id.btn_ok)
				  .setOnClickListener(
						  new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								finish()																;
							}
						});
		
		DialogView.findViewById(R.id.btn_cancel)
				  .setOnClickListener(
						  new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dlgExit.cancel()														;
							}
						});
		
		DialogView.findViewById(R.id.btn_cancel_top)
				  .setOnClickListener(
						  new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dlgExit.cancel()														;
							}
						});
		
		dlgExit.show()																					;
		
	}
	
}
