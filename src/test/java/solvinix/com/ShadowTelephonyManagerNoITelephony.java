package solvinix.com;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * android-all's ITelephony has no endCall(): getITelephony fails instead, so that RingCall.endCall
 * meets the failure inside its reflective invoke and catches it.
 */
@Implements(value = TelephonyManager.class, isInAndroidSdk = false)
public class ShadowTelephonyManagerNoITelephony extends ShadowTelephonyManager {
	@Implementation
	protected static ITelephony getITelephony() {
		throw new UnsupportedOperationException("ITelephony.endCall is not on this device");
	}
}
