package solvinix.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class CustomDialog extends Dialog implements android.view.View.OnClickListener{
     
	boolean effScreen;
	Display display;
	Context mContext;
	
     /**
      * The context must be an Activity; the cast throws otherwise.
      */
     public CustomDialog(Context context, int theme) {
           super(context, theme);
           WindowManager m = ((Activity)context).getWindowManager();
           display = m.getDefaultDisplay();
     }
     
     public CustomDialog(Context context, int theme, boolean effectiveScreen) {
         super(context, theme);
         WindowManager m = ((Activity)context).getWindowManager();
         display = m.getDefaultDisplay();
         effScreen = effectiveScreen;
         mContext = context;
   } 
     
      @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          Window dialogWindow = this.getWindow();
          WindowManager.LayoutParams lp = dialogWindow.getAttributes();
          int width = display.getWidth();
          
  		if (effScreen) {
			// mContext is set only by the three-argument constructor, which is also the only way
			// effScreen becomes true.
			Configuration cf = mContext.getResources().getConfiguration();
			if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// In landscape the height becomes the base width, so the dialog is sized from the
				// shorter side.
				width = display.getHeight();
			}
		}          
          // Tablets get 60% of the base width, other devices 90%; a 800 px base gives 480 or 720.
          if (vars.ScreenType == zdxs.DeviceScreenType.AndroidPAD){
                 lp.width = (int) (width * 0.6); //宽度              
          } else {
        	     lp.width = (int) (width *0.9); 
           }
          dialogWindow.setAttributes(lp); 
          
          try {  // the layout may not contain the cancel buttons
                 findViewById(R.id.btn_cancel_top).setOnClickListener(this);
                 findViewById(R.id.btn_cancel).setOnClickListener(this);
          } catch (Exception e) {}
     }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_cancel_top:
			cancel();
			break;
		case R.id.btn_cancel:
			cancel();
			break;
		}
	}  
}
