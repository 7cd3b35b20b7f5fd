/*
 * Stand-in for the ad SDK's poster click listener, which is not rebuilt here: it takes the click
 * that AppPosterActivity hands it and opens no ad.
 */
package net.evmerix.ad.testact;

import android.content.Context;
import android.view.View;

public class PosterClickListener implements View.OnClickListener {
	public PosterClickListener(Context context) {
	}

	@Override
	public void onClick(View view) {
	}
}
