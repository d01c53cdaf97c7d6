package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric's start-up call (Fabric is not on any registry reachable here): it logs
 * the kits it is given.
 */
public class Fabric {
    /**
     * pContext is unused; no kit starts.
     */
    public static void with(Context pContext, Kit... pKits) {
        for (Kit lKit : pKits) {
            Log.i("Fabric", "with " + lKit);
        }
    }
}
