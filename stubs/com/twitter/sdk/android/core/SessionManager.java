// Stand-in for Twitter Kit: only the members this project calls, written from their callers.
package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's SessionManager: the active session, null until a login.
 */
public class SessionManager<T> {

    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
