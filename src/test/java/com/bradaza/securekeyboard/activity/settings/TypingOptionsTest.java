/*
 * Opens TypingOptions through the second action of the keyboard row in settings. It then clicks
 * the check in the first row of its RecyclerView and reads the default shared preferences. The
 * auto-capitalization key flips from its default of on to off.
 */
package com.bradaza.securekeyboard.activity.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.bradaza.securekeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypingOptionsTest {

    @Test
    public void aTypingOptionSwitchWritesItsPreference() {
        // Opened from the keyboard row's second action in settings.
        SettingsActivity lSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LinearLayout lHolder = (LinearLayout) lSettings.findViewById(R.id.settings_plugins_holder);
        ((LinearLayout) lHolder.getChildAt(0).findViewById(R.id.plugin_actions)).getChildAt(1).performClick();
        TypingOptions lActivity = Robolectric.buildActivity(TypingOptions.class,
                shadowOf(lSettings.getApplication()).getNextStartedActivity()).setup().get();

        // The first row is auto-capitalization, on by default.
        RecyclerView lRecycler = (RecyclerView) lActivity.findViewById(R.id.recycler);
        SharedPreferences lPreferences = PreferenceManager.getDefaultSharedPreferences(lActivity);
        // Both reads pass true as the default, so the final false can only come from a stored
        // value.
        assertTrue(lPreferences.getBoolean("pref_auto_caps", true));
        // Child 0 is the first laid-out row, which is adapter position 0 while the list is
        // unscrolled.
        lRecycler.getChildAt(0).findViewById(R.id.check).performClick();
        assertFalse(lPreferences.getBoolean("pref_auto_caps", true));
    }
}
