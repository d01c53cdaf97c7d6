/*
 * Reaches PickLanguagesActivity the way a user would: it clicks the first action of the keyboard
 * row in settings and builds the activity from the intent that click started. It then taps list
 * items and checks that LanguagesProvider's picked set and the list's checked state change
 * together. English is expected first among the available languages.
 */
package com.bradaza.securekeyboard.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.ListView;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.languages.LanguagesProvider;
import com.welvofen.kplugins.language.Language;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickLanguagesActivityTest {

    @Test
    public void aTapPicksOrUnpicksALanguageAndEnglishStays() {
        // Opened from the keyboard row's first action in settings.
        SettingsActivity lSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        LinearLayout lHolder = (LinearLayout) lSettings.findViewById(R.id.settings_plugins_holder);
        ((LinearLayout) lHolder.getChildAt(0).findViewById(R.id.plugin_actions)).getChildAt(0).performClick();
        // Building from the intent that SettingsActivity started gives the activity the extras the
        // click put there.
        PickLanguagesActivity lActivity = Robolectric.buildActivity(PickLanguagesActivity.class,
                shadowOf(lSettings.getApplication()).getNextStartedActivity()).setup().get();
        // The list is the view of the fragment tagged general.
        ListView lList = (ListView) lActivity.getFragmentManager().findFragmentByTag("general").getView();

        LanguagesProvider lProvider = LanguagesProvider.get(lActivity);
        // Copied into a list so entries can be read by index; the count check below ties this
        // order to the list's rows.
        List<Language> lLanguages = new ArrayList<>(lProvider.getAvailableLanguages());
        assertEquals("English", lLanguages.get(0).getTitle());
        assertEquals(lLanguages.size(), lList.getCount());
        Language lRussian = lLanguages.get(1);

        // Position and id are both 1; a second tap on the same item undoes the first.
        lList.performItemClick(null, 1, 1);
        assertTrue(lProvider.getPickedLanguages().contains(lRussian));
        assertTrue(lList.isItemChecked(1));
        lList.performItemClick(null, 1, 1);
        assertFalse(lProvider.getPickedLanguages().contains(lRussian));
        assertFalse(lList.isItemChecked(1));
        // Unlike the second entry's single tap, one tap on English leaves it picked and checked.
        lList.performItemClick(null, 0, 0);
        assertTrue(lProvider.getPickedLanguages().contains(lLanguages.get(0)));
        assertTrue(lList.isItemChecked(0));
    }
}
