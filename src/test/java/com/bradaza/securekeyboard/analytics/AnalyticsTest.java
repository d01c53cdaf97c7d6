/*
 * Starts the app's Application under Robolectric. One test checks that a single logged event
 * reaches each analytics service's log tag and closes a Mixpanel timed event. It also checks that
 * the app's Logger writes through to Android's log. The other test checks that event values keep
 * their Java types in both the map and the JSON form. Log output is read back from ShadowLog by
 * tag and substring.
 */
package com.bradaza.securekeyboard.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.pridevik.Logger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * The app as started under Robolectric: its Application creates the analytics and the logger.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Returns true when any entry under the tag contains the text; anything else in the message is
     * ignored.
     */
    private static boolean logged(String pTag, String pText) {
        for (ShadowLog.LogItem lItem : ShadowLog.getLogsForTag(pTag)) {
            if (lItem.msg.contains(pText)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void tearDown() {
        // The process ends with the test: the next test's Application creates its own.
        AnalyticsManager.instance = null;
    }

    @Test
    public void startedAppLogsEventsToEveryServiceAndLogger() {
        Application lApplication = RuntimeEnvironment.getApplication();
        // The same token yields the instance the app's analytics use, so the timed event started
        // here is the one the logged event ends.
        MixpanelAPI lMixpanel = MixpanelAPI.getInstance(lApplication, "YOUR_MIXPANEL_TOKEN");
        lMixpanel.timeEvent("Setting");
        // MixpanelAPI keeps timed events in this preferences file named after its token; the key
        // stays there while the timer is open.
        SharedPreferences lTimedEvents = lApplication.getSharedPreferences(
                "com.mixpanel.android.mpmetrics.MixpanelAPI.TimeEvents_YOUR_MIXPANEL_TOKEN", 0);
        assertTrue(lTimedEvents.contains("Setting"));

        AnalyticsManager.get().log(AnalyticsEvent.create("Setting")
                .putString(AnalyticsEvent.ACTIONS.KEY, "Set"));

        assertTrue(logged("FirebaseAnalytics", "logEvent Setting"));
        assertTrue(logged("Apsalar", "event Setting {\"action\":\"Set\"}"));
        // Mixpanel's trackMap ends the timed event.
        assertFalse(lTimedEvents.contains("Setting"));

        Logger.d("started %d", 1);
        // The assertion shows Logger tags its output with the calling class's name.
        assertTrue(logged("AnalyticsTest", "started 1"));
    }

    @Test
    public void conversionsKeepEachType() throws Exception {
        AnalyticsEvent lEvent = AnalyticsEvent.create("View").putString("s", "a").putInt("i", 3)
                .putFloat("f", 1.5f).putBoolean("b", true);

        Map<String, Object> lMap = lEvent.getMap();
        assertEquals("a", lMap.get("s"));
        // assertEquals(Object, Object) compares boxed values, so 3 must come back as an Integer
        // and 1.5f as a Float; a Long or a Double would not be equal.
        assertEquals(3, lMap.get("i"));
        assertEquals(1.5f, lMap.get("f"));
        assertEquals(true, lMap.get("b"));

        JSONObject lJson = lEvent.getJson();
        assertEquals("a", lJson.get("s"));
        assertEquals(3, lJson.get("i"));
        assertEquals(1.5f, lJson.get("f"));
        assertEquals(true, lJson.get("b"));
    }
}
