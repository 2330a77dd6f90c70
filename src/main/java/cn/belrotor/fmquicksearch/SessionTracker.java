/*
 * Takes the id once, from milliseconds since boot cut to an int, so it never changes afterwards.
 */
package cn.belrotor.fmquicksearch;

import android.os.SystemClock;

/**
 * Gives each search session an id.
 */
public class SessionTracker {
    private final int sessionId = (int) SystemClock.elapsedRealtime();

    public int getSessionId() {
        return sessionId;
    }
}
