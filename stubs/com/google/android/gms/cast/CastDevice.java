// Stand-in for the Cast SDK's CastDevice: a plain stand-in TV instead of a real receiver device.
package com.google.android.gms.cast;

import android.util.Log;

/**
 * The one stand-in receiver device. It logs every message it is sent and answers each one by
 * sending the same text back, the way a receiver confirms what it shows.
 */
public class CastDevice {

    private static final String TAG = "CastDevice";

    /**
     * The device the media route chooser offers.
     */
    public static final CastDevice STAND_IN = new CastDevice("Stand-in TV");

    private final String mFriendlyName;

    private CastDevice(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    /**
     * Starts the receiver app a new session asks for.
     */
    public void launchApplication(String applicationId) {
        Log.i(TAG, mFriendlyName + " launched receiver app " + applicationId);
    }

    /**
     * Stops the receiver app when a session ends with stopCasting.
     */
    public void stopApplication() {
        Log.i(TAG, mFriendlyName + " stopped the receiver app");
    }

    /**
     * Takes one message sent on a namespace and returns the device's answer to it.
     */
    public String receive(String namespace, String message) {
        Log.i(TAG, mFriendlyName + " received on " + namespace + ": " + message);
        // The answer is the message itself; the Cast SDK's CastDevice has no such method.
        return message;
    }

    @Override
    public String toString() {
        return mFriendlyName;
    }
}
