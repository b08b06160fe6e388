// Stand-in for the Cast framework's SessionManager: starts and ends sessions on the stand-in device.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps the current session and tells the registered listeners when one starts or ends.
 */
public class SessionManager {

    private final String mReceiverApplicationId;
    private final List<SessionManagerListener<CastSession>> mListeners = new ArrayList<>();
    private CastSession mCurrentSession;

    SessionManager(String receiverApplicationId) {
        mReceiverApplicationId = receiverApplicationId;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener,
                                          Class<CastSession> sessionClass) {
        // The session class is ignored here; the Cast SDK notifies a listener only of sessions of
        // its class.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener,
                                             Class<CastSession> sessionClass) {
        mListeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return mCurrentSession;
    }

    /**
     * Connects to the device picked in the route chooser, replacing any current session, and
     * launches the receiver app on it. The stand-in connection succeeds at once.
     */
    public void startSession(CastDevice device) {
        endCurrentSession(true);
        CastSession session = new CastSession(device);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
            listener.onSessionStarting(session);
        }
        device.launchApplication(mReceiverApplicationId);
        mCurrentSession = session;
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
            listener.onSessionStarted(session, sessionId);
        }
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = mCurrentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
            listener.onSessionEnding(session);
        }
        mCurrentSession = null;
        session.end(stopCasting);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
