/*
 * Stand-in for the ad SDK's poster manager, which is not rebuilt here: PreRun creates one at
 * start-up, and it shows no ads.
 */
package net.evmerix.ad.poster;

import android.content.Context;

public class EvmerixPosterManager {
	public EvmerixPosterManager(Context context, boolean flag) {
	}
}
