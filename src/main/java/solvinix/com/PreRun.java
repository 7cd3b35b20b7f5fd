package solvinix.com;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.evmerix.ad.poster.EvmerixPosterManager;

public class PreRun extends Activity {
	final int MSG_LOAD_DATA = 4097;
	final int MSG_SHOW_SCREEN = 4098;
	static long minLoadTime ;
	
	static Activity aty;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		new EvmerixPosterManager(this, true);
		super.onCreate(savedInstanceState);
		// Data already loaded means loading is skipped.
		if (vars.bts_cctk != null) {
			showMainScr();
		} else {
			// The splash stays at least one second from this point.
			minLoadTime =System.currentTimeMillis()+1000;
			handler.sendEmptyMessage(MSG_LOAD_DATA);
		}
	}	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_DATA:
				aty=PreRun.this;
				loadNecessaryThings();
				break;
			case MSG_SHOW_SCREEN:
				showMainScr();
				break;
			}
		}
	};
	
	private void loadNecessaryThings(){
    	new Thread() {
    		public void run() {
				Thread dataloader = new Thread(new dataLoader());
				dataloader.start();  
    		}
    	}.start();
    	new Thread() {
    		public void run() {
				while (!dataLoader.loadnameComplete){
				};
				long now = System.currentTimeMillis();
				// Otherwise waits out the rest of the second; a load finishing after 400 ms waits
				// another 600 ms.
				if(now	> minLoadTime){
	    			handler.sendEmptyMessage(MSG_SHOW_SCREEN);
				}else{
					handler.sendEmptyMessageDelayed(MSG_SHOW_SCREEN, minLoadTime-now);
				}				
    		}
    	}.start();
    }
	
	
    private void showMainScr(){
    	vars.startActivity(this, solvinix_2.class, null, null);
		// Finishing keeps the splash out of the back stack.
		finish();
	}
}
