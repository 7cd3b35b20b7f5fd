package net.evmerix.ad.testact;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import solvinix.com.R;

public class AppPosterActivity extends Activity {
	private Button button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ringcall);

		button = (Button) findViewById(R.id.btn_Start);
		// The click listener receives this activity as its context.
		button.setOnClickListener(new PosterClickListener(this));
	}

}
