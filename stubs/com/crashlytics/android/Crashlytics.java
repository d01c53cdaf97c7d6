package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit (Crashlytics is not on any registry reachable here): it
 * logs what it is given with android.util.Log instead of reporting it.
 */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    private final CrashlyticsCore mCore;

    Crashlytics(CrashlyticsCore pCore) {
        mCore = pCore;
    }

    public static void logException(Throwable pThrowable) {
        Log.w(TAG, "logException", pThrowable);
    }

    @Override
    public String toString() {
        return "Crashlytics " + mCore;
    }

    public static class Builder {
        private CrashlyticsCore mCore;

        public Builder core(CrashlyticsCore pCore) {
            mCore = pCore;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(mCore);
        }
    }
}
