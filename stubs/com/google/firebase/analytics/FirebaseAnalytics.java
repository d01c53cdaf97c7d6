package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics, which no registry reachable here serves: it logs each event
 * with android.util.Log instead of sending it.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics sInstance;

    /**
     * pContext is ignored here.
     */
    public static synchronized FirebaseAnalytics getInstance(Context pContext) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String pName, Bundle pParams) {
        Log.i(TAG, "logEvent " + pName + " " + pParams);
    }
}
