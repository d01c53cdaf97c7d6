// Stand-in for the Quantcast measurement SDK (com.quantcast.measurement.service), an audience
// measurement service that can't be had here: it only logs the start.
package com.quantcast.measurement.service;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class QuantcastClient {

    /**
     * pContext is unused here.
     */
    public static void startQuantcast(Context pContext, String pApiKey, String pUserId, String[] pLabels) {
        Log.i("QuantcastClient", "startQuantcast " + pApiKey + " user " + pUserId + " labels " + Arrays.toString(pLabels));
    }
}
