/*
 * Reads the device values sent with login: the Android ID, manufacturer and model, and the mobile
 * country and network codes split out of the telephony network operator string.
 */
package com.bradaza.caketube;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The device values sent with login.
 */
class InternalHelper {

    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The network operator is MCC (3 digits) followed by MNC; empty without a mobile network.
     */
    private static String networkOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getNetworkOperator();
        // Anything shorter than four characters can't hold both codes, so it counts as no network;
        // this keeps the substrings in the getters in range.
        return operator == null || operator.length() < 4 ? "" : operator;
    }

    static String getCellularMcc(Context context) {
        String operator = networkOperator(context);
        // For an operator of 12345 this gives 123. Without a network it gives null rather than
        // empty, so the field is dropped from the request.
        return operator.isEmpty() ? null : operator.substring(0, 3);
    }

    static String getCellularMnc(Context context) {
        String operator = networkOperator(context);
        // Everything after the three-digit MCC, 45 for 12345, so MNCs of two and three digits both
        // come through whole.
        return operator.isEmpty() ? null : operator.substring(3);
    }

    static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
