package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics' core kit (Crashlytics is not on any registry reachable here): it
 * holds what its builder is given. No crash is reported anywhere.
 */
public class CrashlyticsCore extends Kit {
    private final boolean mDisabled;
    /**
     * Never called here; the real kit calls it on the launch after a crash.
     */
    private final CrashlyticsListener mListener;

    CrashlyticsCore(boolean pDisabled, CrashlyticsListener pListener) {
        mDisabled = pDisabled;
        mListener = pListener;
    }

    @Override
    public String toString() {
        return "CrashlyticsCore disabled=" + mDisabled + " listener=" + mListener;
    }

    public static class Builder {
        private boolean mDisabled;
        private CrashlyticsListener mListener;

        public Builder disabled(boolean pDisabled) {
            mDisabled = pDisabled;
            return this;
        }

        public Builder listener(CrashlyticsListener pListener) {
            mListener = pListener;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(mDisabled, mListener);
        }
    }
}
