/*
 * Stand-in for the hidden framework interface com.android.internal.telephony.ITelephony, for
 * compiling only: SDK 35's copy no longer has endCall(), which RingCall.endCall calls. At run time
 * the device's (or Robolectric's android-all) class is loaded instead.
 */
package com.android.internal.telephony;

public interface ITelephony {
	boolean endCall();
}
