package com.melberel.repost.cast;

import android.util.Log;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

/**
 * The app's message channel to the receiver: one namespace, and a log of what the device sends
 * back on it.
 */
public class CustomMessageChannel implements Cast.MessageReceivedCallback {

    private static final String TAG = CustomMessageChannel.class.getSimpleName();

    /**
     * Set at construction and never changed.
     */
    private final String mNamespace;

    public CustomMessageChannel(String namespace) {
        mNamespace = namespace;
    }

    public String getNamespace() {
        return mNamespace;
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        // Messages are only logged; the device and namespace go unused, and nothing is sent back.
        Log.d(TAG, "onMessageReceived: " + message);
    }
}
