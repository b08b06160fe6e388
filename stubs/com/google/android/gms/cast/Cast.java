// Stand-in for the Cast SDK's Cast entry class (play-services-cast): only the message callback.
package com.google.android.gms.cast;

public final class Cast {

    private Cast() {
    }

    /**
     * Receives the messages a receiver app sends back on one namespace.
     */
    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
