/*
 * Builds SettingsActivity and checks the toolbar title and that the install help shows when the
 * keyboard is not set up. Each plugin must have one row plus a divider, and a row's switch must
 * turn its plugin off in PluginManager. A second test lets only resolvable intents start and
 * checks that the rate and install buttons leave the screen open.
 */
package com.bradaza.securekeyboard.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.plugins.PluginHolder;
import com.bradaza.securekeyboard.plugins.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsListsARowPerPluginAndASwitchTurnsItsPluginOff() {
        SettingsActivity lSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Settings", ((Toolbar) lSettings.findViewById(R.id.toolbar)).getTitle().toString());
        // The keyboard is not set up here, so the install help shows.
        assertEquals(View.VISIBLE, lSettings.findViewById(R.id.settings_how_to_install).getVisibility());

        // A row and a divider for each plugin, in PluginManager's order: the keyboard, then emoji.
        List<PluginHolder> lPlugins = PluginManager.with(lSettings).getAllPlugins();
        LinearLayout lHolder = (LinearLayout) lSettings.findViewById(R.id.settings_plugins_holder);
        // Rows and dividers alternate, so plugin n's row is child 2n and its divider child 2n+1.
        assertEquals(2 * lPlugins.size(), lHolder.getChildCount());
        View lEmojiRow = lHolder.getChildAt(2);
        assertEquals("Emoji", ((TextView) lEmojiRow.findViewById(R.id.plugin_title)).getText().toString());

        // Index 1 in the plugin list matches child 2 in the holder.
        PluginHolder lEmoji = lPlugins.get(1);
        assertTrue(PluginManager.with(lSettings).getPluginState(lEmoji).isEnabled());
        // The state is read back through a fresh PluginManager.with call after the switch's click.
        lEmojiRow.findViewById(R.id.plugin_enabled).performClick();
        assertFalse(PluginManager.with(lSettings).getPluginState(lEmoji).isEnabled());
    }

    @Test
    public void rateAndInstallOnADeviceWithNoStoreLeaveTheSettingsOpen() {
        SettingsActivity lSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Only what resolves starts, as on a device: nothing here handles the market scheme.
        shadowOf(lSettings.getApplication()).checkActivities(true);
        lSettings.findViewById(R.id.rate).performClick();
        // The advertised plugin's row, last in the list, offers its install.
        LinearLayout lHolder = (LinearLayout) lSettings.findViewById(R.id.settings_plugins_holder);
        // Count minus 2 skips the trailing divider to reach the last row.
        lHolder.getChildAt(lHolder.getChildCount() - 2).findViewById(R.id.plugin_install).performClick();
        // Neither click may close the settings when its activity does not resolve.
        assertFalse(lSettings.isFinishing());
    }
}
