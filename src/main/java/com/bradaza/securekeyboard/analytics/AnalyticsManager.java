/*
 * Sends each logged event to three analytics backends at once: Firebase gets the event's Bundle,
 * Mixpanel its Map and Apsalar its JSON. A single shared instance is made by create and read back
 * by get. The constructor starts the Apsalar session, so that session exists before any log call
 * can run.
 */
package com.bradaza.securekeyboard.analytics;

import android.content.Context;

import com.apsalar.sdk.Apsalar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class AnalyticsManager {
    public static AnalyticsManager instance;

    private final Context mContext;

    private FirebaseAnalytics mFirebaseAnalytics;
    private MixpanelAPI mMixpanel;

    public AnalyticsManager(Context pContext) {
        super();

        mContext = pContext;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(pContext);

        String projectToken = "YOUR_MIXPANEL_TOKEN";
        mMixpanel = MixpanelAPI.getInstance(pContext, projectToken);


        Apsalar.startSession(pContext, "YOUR_APSALAR_API_KEY", "YOUR_APSALAR_SECRET");
    }

    /**
     * Returns null until create has been called.
     */
    public static AnalyticsManager get() {
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls keep it and ignore their context.
     */
    public static void create(Context pContext) {
        if (instance == null) {
            instance = new AnalyticsManager(pContext);
        }
    }

    public void log(AnalyticsEvent pAnalyticsEvent) {
        mFirebaseAnalytics.logEvent(pAnalyticsEvent.getEvent(), pAnalyticsEvent.getParams());
        if (mMixpanel != null) {
            mMixpanel.trackMap(pAnalyticsEvent.getEvent(), pAnalyticsEvent.getMap());
        }
        Apsalar.event(pAnalyticsEvent.getEvent(), pAnalyticsEvent.getJson());
    }


}
