// Stand-in for the Cast framework's CastSession: a connection to the stand-in device, no network.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A session with one device. Messages go to the device at once and its answers come back to the
 * callback registered for their namespace.
 */
public class CastSession {

    private final CastDevice mDevice;
    private final Map<String, Cast.MessageReceivedCallback> mCallbacks = new HashMap<>();
    private boolean mConnected = true;

    CastSession(CastDevice device) {
        mDevice = device;
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callbacks)
            throws IOException {
        if (!mConnected) {
            throw new IOException("The session has ended");
        }
        mCallbacks.put(namespace, callbacks);
    }

    public void removeMessageReceivedCallbacks(String namespace) throws IOException {
        mCallbacks.remove(namespace);
    }

    public void sendMessage(String namespace, String message) {
        if (!mConnected) {
            throw new IllegalStateException("The session has ended");
        }
        // The device answers at once on this thread; the Cast SDK's sendMessage returns a
        // PendingResult instead.
        String answer = mDevice.receive(namespace, message);
        Cast.MessageReceivedCallback callback = mCallbacks.get(namespace);
        if (callback != null) {
            callback.onMessageReceived(mDevice, namespace, answer);
        }
    }

    /**
     * Disconnects; stopCasting also stops the receiver app on the device.
     */
    void end(boolean stopCasting) {
        mConnected = false;
        mCallbacks.clear();
        if (stopCasting) {
            mDevice.stopApplication();
        }
    }
}
