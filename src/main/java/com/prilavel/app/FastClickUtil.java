package com.prilavel.app;

import android.os.SystemClock;

public class FastClickUtil {
    private static final long MIN_INTERVAL_MS = 1000;
    private static String lastActivityName;
    private static long lastTime;

    /**
     * True when the same activity was asked for again within MIN_INTERVAL_MS of the last request.
     */
    public static synchronized boolean isFastClickActivity(String activityName) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = activityName.equals(lastActivityName) && now - lastTime < MIN_INTERVAL_MS;
        lastActivityName = activityName;
        lastTime = now;
        return fast;
    }
}
