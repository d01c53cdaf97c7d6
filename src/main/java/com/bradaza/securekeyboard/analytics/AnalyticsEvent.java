/*
 * Builds one analytics event: a name fixed at construction plus a Bundle of typed parameters,
 * filled through put methods that each return the same instance so calls can be chained. The same
 * parameters can then be read three ways: as the live Bundle, as a new Map, or as a new
 * JSONObject, so each analytics backend gets the shape it accepts.
 */
package com.bradaza.securekeyboard.analytics;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsEvent {

    public static final String KEY_EXTENTION = "ExtensionEnabled";

    public static final class EVENTS {
        public static final String VIEW = "View";
    }

    public static final class ACTIONS {
        public static final String APPEAR = "Appear";
        public static final String DISAPPEAR = "Disappear";

        public static final String KEY = "action";
    }

    public static final class LABELS {
        public static final String KEY = "label";
    }

    private final String mEvent;
    private Bundle mParams;

    public AnalyticsEvent(String pEvent) {
        mEvent = pEvent;
        mParams = new Bundle();
    }

    public String getEvent() {
        return mEvent;
    }

    /**
     * Returns the event's own Bundle, so changes made through it show up in later getMap and
     * getJson calls.
     */
    public Bundle getParams() {
        return mParams;
    }

    public AnalyticsEvent putFloat(String key, float value) {
        mParams.putFloat(key, value);
        return this;
    }

    public AnalyticsEvent putBoolean(String key, boolean value) {
        mParams.putBoolean(key, value);
        return this;
    }

    public AnalyticsEvent putInt(String key, int value) {
        mParams.putInt(key, value);
        return this;
    }

    public AnalyticsEvent putString(String key, String value) {
        mParams.putString(key, value);
        return this;
    }

    public static AnalyticsEvent create(String pEvent) {
        return new AnalyticsEvent(pEvent);
    }

    /**
     * Copies each Bundle entry into a fresh HashMap, so puts made after this call do not reach the
     * returned map.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> lObjectMap = new HashMap<>();
        for (String key : mParams.keySet()) {
            lObjectMap.put(key, mParams.get(key));
        }

        return lObjectMap;
    }

    public JSONObject getJson() {
        JSONObject lJSONObject = new JSONObject();

        // JSONObject.put throws for a NaN or infinite number, which ends the loop; keys added
        // before that point stay in the returned object.
        try {
            for (String key : mParams.keySet()) {
                lJSONObject.put(key, mParams.get(key));
            }
        } catch (Exception e) {
            // nop
        }
        return lJSONObject;
    }

}
