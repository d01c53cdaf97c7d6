package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the Apsalar analytics SDK, which no registry reachable here serves: it logs the
 * session start and each event with android.util.Log instead of sending them.
 */
public class Apsalar {
    private static final String TAG = "Apsalar";

    /**
     * pContext and pSecret go unused here, while the real SDK starts its session with them.
     */
    public static void startSession(Context pContext, String pApiKey, String pSecret) {
        Log.i(TAG, "startSession " + pApiKey);
    }

    public static void event(String pName, JSONObject pParams) {
        Log.i(TAG, "event " + pName + " " + pParams);
    }
}
