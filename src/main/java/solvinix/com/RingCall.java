/*
 * Lets the user enter or pick a hotline number, then starts AutoRedialService with that number and
 * a retry count of 100, and shows a draggable overlay whose cancel button stops the service and
 * hangs up. The floatView field is the shared state: non-null means the overlay is on screen, and
 * both the start button and onDestroy check it before touching the window manager. The last number
 * is kept in this activity's private preferences. onCreate reads it back to refill the field and
 * to preselect the matching city in the chooser dialog.
 */
package solvinix.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.jacp.menu.view.FloatView;

import java.lang.reflect.Method;

public class RingCall extends Activity {
	Button buttonStart, buttonStop;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowManagerParams = null;
	private FloatView floatView = null;
	private EditText pnumEdit = null;
	private AlertDialog.Builder mDialog = null;
	/**
	 * -1 leaves the city dialog with nothing checked; otherwise it is an index into the cityCode
	 * array for the last picked or matched entry.
	 */
	private int mSelectedItem = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringcall);

		pnumEdit = (EditText) findViewById(R.id.EditText_phoneNumber);
		// Null means nothing was ever saved; an empty string can still come back when the field
		// was empty at onDestroy.
		final String savedPhoneNumber = loadInfos("phone");
		if (savedPhoneNumber != null) {
			pnumEdit.setText(savedPhoneNumber);
			String tmpArray[]=getResources().getStringArray(R.array.cityCode);
			final int sCount=tmpArray.length;
			for (int i=0;i<sCount;i++)
			{
				// An entry's area code is its text from the first '0' to the end, trimmed; for an
				// entry like "Name 028" that gives "028", which matches a saved "028 96006". The
				// first matching entry wins, and entries without a '0' are skipped.
				int idx=tmpArray[i].indexOf('0');
				if (idx>=0) {
					String subStr=tmpArray[i].substring(idx).trim();
					if (savedPhoneNumber.startsWith(subStr)){
						mSelectedItem=i;
						break;
					}
				}
			}
		}

		findViewById(R.id.btn_Start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second press while the overlay is up first stops the service and hangs up, so
				// each press leaves one overlay and one service run.
				if (floatView != null){
					resetFloatView();					
				}
				Intent intent = new Intent(RingCall.this, AutoRedialService.class);
				String vStr = pnumEdit.getText().toString().trim();
				// The service starts only for a non-empty trimmed number; otherwise a toast asks
				// for input and nothing else changes.
				if (vStr.length() > 0) {
					intent.putExtra("RetryCount", 100);
					intent.putExtra("PhoneNumber", vStr);
					startService(intent);
					createView();
				} else
					Toast.makeText(RingCall.this, "请输入电话号码", Toast.LENGTH_SHORT).show();
			}
		});

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("电话抢票");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// windowManager is set only in createView together with floatView, so this check covers
		// both. The trimmed text is then saved for the next onCreate.
		if (floatView != null)
			windowManager.removeView(floatView);
		saveInfos("phone", pnumEdit.getText().toString().trim());
	}

	private void createView() {
		// Built on the application context, so the overlay is not tied to this activity's window.
		floatView = new FloatView(getApplicationContext());
		LayoutInflater factory = getLayoutInflater();
		floatView.addView(factory.inflate(R.layout.float_ringcall, null));

		View buttonDel = floatView.findViewById(R.id.img_drag);
		// Every touch on the drag handle is handed to the FloatView's own onTouchEvent and
		// consumed by returning true.
		buttonDel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				floatView.onTouchEvent(event);
				return true;
			}
		});

		floatView.findViewById(R.id.btn_cancelCall).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetFloatView();
			}

		});

		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// The params object comes from SmApplication and is changed in place, so anything else
		// holding it sees these values.
		windowManagerParams = ((SmApplication) getApplication()).getWindowParams();
		windowManagerParams.type = LayoutParams.TYPE_PHONE;
		windowManagerParams.format = PixelFormat.RGBA_8888;
		// NOT_FOCUSABLE keeps key input with the app underneath, and NOT_TOUCH_MODAL lets touches
		// outside the overlay reach other windows.
		windowManagerParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
		// With LEFT|TOP gravity, x and y are offsets from the top-left, so the overlay's corner
		// lands at the screen centre, e.g. 540,960 on a 1080x1920 display.
		windowManagerParams.x = windowManager.getDefaultDisplay().getWidth() / 2;
		windowManagerParams.y = windowManager.getDefaultDisplay().getHeight() / 2;
		windowManagerParams.width = LayoutParams.WRAP_CONTENT;
		windowManagerParams.height = LayoutParams.WRAP_CONTENT;

		windowManager.addView(floatView, windowManagerParams);
	}

	/**
	 * Precondition: createView has run and the overlay is still shown, since windowManager and
	 * floatView are used unchecked; clearing floatView tells later checks the overlay is gone.
	 */
	public void resetFloatView() {
		stopService(new Intent(RingCall.this, AutoRedialService.class));
		endCall(RingCall.this);
		windowManager.removeView(floatView);
		floatView = null;
	}

	/**
	 * Reaches TelephonyManager's hidden getITelephony method by reflection and calls endCall on
	 * the returned interface. Any failure, such as a missing method or refused access, is caught
	 * and only printed, and the call is then left as it was.
	 */
	public static void endCall(Context cx) {
		TelephonyManager telMag = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
		Class<TelephonyManager> telClass = TelephonyManager.class;
		try {
			Method mthEndCall = telClass.getDeclaredMethod("getITelephony");
			mthEndCall.setAccessible(true);
			final ITelephony iTel = (ITelephony) mthEndCall.invoke(telMag);
			iTel.endCall();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public, with a single View argument, so a layout can bind it as a click handler.
	 */
	public void onCityCodeClick(View view) {
		showDialog();

	}

	public void showDialog() {
		final String[] cityNames = getResources().getStringArray(R.array.cityCode);
		mDialog = new AlertDialog.Builder(this);
		mDialog.setTitle("城市选择");
		mDialog.setIcon(android.R.drawable.ic_dialog_alert);
		// Preselects mSelectedItem. On a pick, the text from the entry's first "0" becomes the
		// area code, so every entry must contain a "0". A fixed service number is appended, chosen
		// by whether the name contains 成都 or 西安, and the result is shown and saved at once.
		mDialog.setSingleChoiceItems(cityNames, mSelectedItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mSelectedItem = which;
				String city = cityNames[mSelectedItem];
				final String cityCode = city.substring(city.indexOf("0"));
				String number;
				if (city.contains("成都")) {
					number = cityCode + " 96006";
				} else if (city.contains("西安")) {
					number = cityCode + " 96688";
				} else {
					number = cityCode + " 95105105";
				}
				pnumEdit.setText(number);
				saveInfos("phone", number);
				dialog.dismiss();
			}
		});
		// Only closes the dialog, leaving the field and mSelectedItem unchanged.
		mDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mDialog.show();
	}
	
	/**
	 * Uses this activity's own private preferences; commit writes synchronously before returning.
	 */
	private void saveInfos(String key,String value){

		SharedPreferences uiState = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = uiState.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	private String loadInfos(String key){

		return getPreferences(MODE_PRIVATE).getString(key, null);
	}
}
