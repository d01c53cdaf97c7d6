/*
 * Runs the setup wizard under Robolectric in two states. With the keyboard disabled, the first
 * button's confirmation dialog opens the system's input method settings. A background poll then
 * brings the wizard back once the keyboard has been enabled. With the keyboard enabled, made
 * default and contacts allowed, the wizard forwards straight to settings and records its
 * completion. enableKeyboard fakes the user's switch in both tests.
 */
package com.bradaza.securekeyboard.activity.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.activity.settings.SettingsActivity;
import com.bradaza.securekeyboard.service.SecureInputIME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    /**
     * Taken when the test instance is made; Robolectric gives each test a new application, so
     * started intents and settings do not carry over.
     */
    private final Application mApplication = RuntimeEnvironment.getApplication();

    /**
     * Switches the keyboard on, as the user does in the system's input method settings.
     */
    private void enableKeyboard() {
        InputMethodManager lManager = (InputMethodManager) mApplication.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The InputMethodInfo names this package and the service class, the pair the wizard looks
        // for among enabled input methods.
        shadowOf(lManager).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(mApplication.getPackageName(), SecureInputIME.class.getName(), "SecureKeyboard", null)));
    }

    @Test
    public void withTheKeyboardOffButtonOneConfirmsOpensTheInputMethodSettingsAndComesBackOnceItIsOn() throws Exception {
        TutorialActivity lWizard = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // The second step stays disabled while the keyboard is off.
        assertFalse(lWizard.findViewById(R.id.tutorial_button_2).isEnabled());

        lWizard.findViewById(R.id.tutorial_button_1).performClick();
        // Idling runs the click's posted work so the dialog exists; the second idle runs what the
        // positive button posts.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric queues intents started from the wizard on the application's shadow instead
        // of launching them.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(mApplication).getNextStartedActivity().getAction());

        // The wizard's worker thread polls until the keyboard is on, then brings the wizard back.
        enableKeyboard();
        Intent lBack = null;
        // The poll runs on a real thread, so the test waits in real time: up to 500 tries of 10
        // ms, about 5 seconds, stopping at the first intent seen.
        for (int i = 0; i < 500 && lBack == null; i++) {
            Thread.sleep(10);
            lBack = shadowOf(mApplication).getNextStartedActivity();
        }
        assertNotNull(lBack);
        assertEquals(TutorialActivity.class.getName(), lBack.getComponent().getClassName());
        // The whole flags value is compared, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, lBack.getFlags());
    }

    @Test
    public void withTheKeyboardOnAndCurrentAndTheContactsAllowedTheWizardGoesStraightToSettings() {
        enableKeyboard();
        // The "package/class" string makes this keyboard the current input method.
        Settings.Secure.putString(mApplication.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                mApplication.getPackageName() + "/" + SecureInputIME.class.getName());
        shadowOf(mApplication).grantPermissions(Manifest.permission.READ_CONTACTS);

        TutorialActivity lWizard = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // The wizard forwarded during setup, so the next started intent is that forward.
        Intent lIntent = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), lIntent.getComponent().getClassName());
        assertTrue(lIntent.getBooleanExtra(SettingsActivity.EXTRA_HIDE_BACK, false));
        assertTrue(lWizard.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApplication).getBoolean(TutorialActivity.WIZARD_COMPLETED, false));
    }
}
