package com.crashlytics.android.core;

/**
 * Stand-in for Crashlytics' crash listener (Crashlytics is not on any registry reachable here).
 */
public interface CrashlyticsListener {
    void crashlyticsDidDetectCrashDuringPreviousExecution();
}
