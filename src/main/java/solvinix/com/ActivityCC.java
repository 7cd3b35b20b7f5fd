package solvinix.com;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class ActivityCC extends Activity {
	String title,trainCode;
	int model;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bj_cccx_scr2);
		
		title = getIntent().getStringExtra("title");
		trainCode = getIntent().getStringExtra("traincode");
		// The "model" extra must hold a number; parseInt throws on null or non-numeric text, and
		// values other than 0 or 1 load nothing.
		model = Integer.parseInt(getIntent().getStringExtra("model"));
		((TextView) findViewById(R.id.title)).setText(title);

		switch (model) {
		case 0:
			// Loading is posted to the handler rather than run here, so it starts after onCreate
			// returns.
			handler.sendEmptyMessageDelayed(0, 0);
			break;
		case 1:
			handler.sendEmptyMessageDelayed(1, 0);

			break;
		}
	}
	
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The query waits for its worker, so it runs off the main thread.
					new Thread() {
						public void run() {
							getTrainInfo(trainCode);
						}
					}.start();
					break;
				case 1:
					loadFromMemory();
					break;

				}
			}

		};


	private void getTrainInfo(String TrainNo) {
		Thread CCCX = new Thread(new cccx(TrainNo, 0, 0));
		CCCX.start();
		// Spins until the worker changes RunOut from -1; the shared lists are read only after
		// that.
		while (cccx.RunOut == -1) {
		}
		int lstCount = solvinix_2.myCClist.size();
		if (lstCount == 0)
			return; // no such train: the list stays empty
		int InfoIdx = 0;
		// With several results, the entry whose first field equals TrainNo is chosen; with one
		// result or no match, index 0 is used.
		if (lstCount > 0) {
			if (lstCount > 1) {

				for (int i = 0; i < solvinix_2.myCClist.size(); i++) {
					String s[] = solvinix_2.myCClist.get(i);
					if (s[0].equals(TrainNo)) {
						InfoIdx = i;
						break;
					}
				}
			}
		}
		// Details and list entries share the same index.
		ArrayList<String> vTmp = solvinix_2.myCCdetails.get(InfoIdx);
		final Vector<String[]> info = SCR_CCCX.convert2CCinfo(vTmp);
		runOnUiThread(new Runnable() {
			public void run() {
				prepareAdapter(info);
			}
		});
	}

	public void loadFromMemory() {
		// Shows results already held in vars.CCCX_ccInfos without querying again.
		prepareAdapter(vars.CCCX_ccInfos);
	}

	public void prepareAdapter(Vector<String[]> RealInfo) {
		ArrayList<HashMap<String, Object>> arrayList = SCR_CCCX.HashMap_zzcx(
				zdxs.fd_CCCX_SCR2_keyflds, RealInfo);
		ListView list = (ListView) findViewById(R.id.CCCX_SCR2_list);
		cccxAdapter saImageItems = new cccxAdapter(this, arrayList,
				R.layout.cccx_scr2_item, // ListItem的XML实现
				zdxs.fd_CCCX_SCR2_keyflds,
				zdxs.fd_CCCX_SCR2_ViewIds);
		list.setAdapter(saImageItems);

		Thread at = new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
		};
		at.start();
	}

	public void onCloseClick(View v) {
		finish();
	}
}
