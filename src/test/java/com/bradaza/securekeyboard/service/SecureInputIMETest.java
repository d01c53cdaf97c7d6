/*
 * Drives SecureInputIME end to end through the KeyboardStartTest helper: each test starts the
 * service on a new field, taps keys or touches the window, then reads the field's text, the
 * candidate view's suggestions or views in the IME window. Preferences are committed to the
 * default SharedPreferences before start, so the service sees them when it starts on the field.
 * open reaches a plugin by counting which enabled plugins before it have a toolbar icon, and
 * window gives the decor view that every view lookup searches.
 */
package com.bradaza.securekeyboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.TextView;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.SecureKeyboard;
import com.bradaza.securekeyboard.activity.RequestPermissionsActivity;
import com.bradaza.securekeyboard.keyboards.emoji.EmojiPlugin;
import com.bradaza.securekeyboard.languages.LanguagesProvider;
import com.bradaza.securekeyboard.plugins.PluginHolder;
import com.bradaza.securekeyboard.plugins.PluginManager;
import com.bradaza.securekeyboard.skins.SkinManager;
import com.bradaza.securekeyboard.start.KeyboardStartTest;
import com.bradaza.securekeyboard.vpn.VPNPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** SecureInputIME started on a field and typed on through its keyboard (KeyboardStartTest). */
@RunWith(RobolectricTestRunner.class)
public class SecureInputIMETest {
    /**
     * One helper for all tests; each of its start calls resets the app's singletons and builds a
     * new field and service.
     */
    private final KeyboardStartTest mKeyboard = new KeyboardStartTest();

    /**
     * Only Boolean and Integer values are handled; any other type fails the Integer cast with a
     * ClassCastException.
     */
    private static void set(String pKey, Object pValue) {
        android.content.SharedPreferences.Editor lEditor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (pValue instanceof Boolean) {
            lEditor.putBoolean(pKey, (Boolean) pValue);
        } else {
            lEditor.putInt(pKey, (Integer) pValue);
        }
        // commit writes synchronously, so the value is stored before the next start.
        lEditor.commit();
    }

    private String field() {
        return mKeyboard.mField.getText().toString();
    }

    @Test
    public void autoCorrectionReplacesASlipOnlyWhenItIsOnAndNeverInAPassword() throws Exception {
        // A null input type keeps the field's default; the space after "teh" turns it into "the ".
        mKeyboard.start(null).type("teh ");
        assertEquals("the ", field());
        // Each start builds a new field, so this assertion sees only the password field's own
        // typing, left uncorrected.
        mKeyboard.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD).type("teh ");
        assertEquals("teh ", field());
        set("pref_auto_correction", false);
        mKeyboard.start(null).type("teh ");
        assertEquals("teh ", field());
    }

    @Test
    public void aTappedSuggestionReplacesTheComposingWord() throws Exception {
        mKeyboard.start(null).type("worl");
        List<CharSequence> lSuggestions = mKeyboard.suggestions().getSuggestions();
        // The strip holds the typed "worl" between the two other words, so child 2 is "word".
        assertEquals(Arrays.asList("work", "worl", "word"), lSuggestions);
        mKeyboard.suggestions().getChildAt(2).performClick();
        // idle drains the main looper and the suggestion thread, so the replacement has reached
        // the field before the assertion.
        mKeyboard.idle();
        assertEquals("word", field());
    }

    @Test
    public void backspaceAfterACorrectionRestoresTheTypedWord() throws Exception {
        set("pref_backspace_cancel_correction", true);
        mKeyboard.start(null).type("so teh ");
        assertEquals("so the ", field());
        // The key with code -5 restores the typed word and drops the space after it: "so the "
        // becomes "so teh".
        mKeyboard.tap(-5);
        assertEquals("so teh", field());
    }

    @Test
    public void twoSpacesEndTheSentenceAndShiftComesOnWhereTheFieldAsksForCapitals() throws Exception {
        // With sentence capitals asked for, "so" and two spaces become "so. " and the keyboard
        // shifts for the new sentence.
        mKeyboard.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES).type("so  ");
        assertEquals("so. ", field());
        assertTrue(mKeyboard.keyboardView().isShifted());
        // A field that asks for capitals throughout, and for sentences, starts shifted.
        mKeyboard.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        assertTrue(mKeyboard.keyboardView().isShifted());
    }

    @Test
    public void aNumberFieldAfterATextFieldGetsNoSuggestions() throws Exception {
        mKeyboard.start(null).type("so ");
        // The field is cleared and its input type changed in place; startInput then restarts the
        // service on it, as when focus moves to another kind of field.
        mKeyboard.mField.setText("");
        mKeyboard.mField.setInputType(InputType.TYPE_CLASS_NUMBER);
        mKeyboard.startInput();
        mKeyboard.type("42");
        assertEquals("42", field());
        // The suggestions left over from the text field's "so" must be gone.
        assertTrue(mKeyboard.suggestions().getSuggestions().isEmpty());
    }

    @Test
    public void draggingTheJoystickMovesTheCursor() throws Exception {
        mKeyboard.start(null).type("hello");
        // The joystick's x and y are keyboard-view coordinates; touch offsets them into the
        // window.
        SecureKeyboard.Joystick lJoystick = ((SecureKeyboard) mKeyboard.keyboardView().getKeyboard()).getJoystick();
        mKeyboard.touch(MotionEvent.ACTION_DOWN, lJoystick.x, lJoystick.y);
        // A drag 300 pixels to the left of the joystick.
        mKeyboard.touch(MotionEvent.ACTION_MOVE, lJoystick.x - 300, lJoystick.y);
        // Holds the drag for a second of real time before the finger lifts.
        Thread.sleep(1000);
        mKeyboard.touch(MotionEvent.ACTION_UP, lJoystick.x - 300, lJoystick.y);
        mKeyboard.idle();
        // The cursor began at the end of "hello", offset 5; any position left of it passes.
        assertTrue(mKeyboard.mField.getSelectionStart() < 5);
    }

    @Test
    public void aKeyTapVibratesForTheSetStrength() throws Exception {
        set("pref_taptic_feedback_value", 20);
        mKeyboard.start(null).type("a");
        Vibrator lVibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // A single key tap with the stored strength of 20 is expected to give a 50 ms vibration.
        assertEquals(50, shadowOf(lVibrator).getMilliseconds());
    }

    @Test
    public void theLanguageKeyChangesTheLayoutAndTheDictionary() throws Exception {
        // The picked languages go straight into the provider's own preference file; start then
        // resets LanguagesProvider, so the new instance reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("TAG_LANGUAGE_PROVIDER_PREFERENCES", Context.MODE_PRIVATE)
                .edit().putStringSet("KEY_PICKED_LANGUAGES", new HashSet<>(Arrays.asList("English", "Russian"))).commit();
        // Tapping the -101 key must bring up a layout with a key for 'й'.
        mKeyboard.start(null).tap(-101);
        assertNotNull(mKeyboard.key('й'));
        // The English list would offer two-letter words such as "be" and "to" too.
        mKeyboard.type("да");
        assertEquals(Arrays.asList("да"), mKeyboard.suggestions().getSuggestions());

        // Russian unpicked in the settings: the next field is typed in English again.
        LanguagesProvider lLanguages = LanguagesProvider.get(RuntimeEnvironment.getApplication());
        lLanguages.updatePickedLanguagesList(lLanguages.getCurrentLanguage());
        // startInput without start keeps the same service and providers, so the change made
        // through LanguagesProvider.get is the one the service sees.
        mKeyboard.startInput();
        assertNotNull(mKeyboard.key('q'));
    }

    /** Taps the icon of the plugin of pClass in the toolbar's icon row. */
    private void open(Class<?> pClass) {
        // Icons are shown only for enabled plugins with an icon drawable in the current skin, so
        // the icon index counts those that come before pClass in the enabled list.
        List<PluginHolder> lPlugins = PluginManager.with(RuntimeEnvironment.getApplication()).getEnabledPlugins();
        int lIcon = 0;
        // If no enabled plugin is an instance of pClass, the loop runs past the list and get
        // throws IndexOutOfBoundsException.
        for (int i = 0; !pClass.isInstance(lPlugins.get(i).getKeyboardPlugin()); i++) {
            if (lPlugins.get(i).getKeyboardPlugin().getPluginIconDrawable(SkinManager.get(RuntimeEnvironment.getApplication()).getCurrentSkin()) != null) {
                lIcon++;
            }
        }
        ((ViewGroup) window().findViewById(R.id.plugins_list)).getChildAt(lIcon).performClick();
        // Lets the plugin's view be added before callers look it up.
        mKeyboard.idle();
    }

    private RecyclerView openEmojis() {
        open(EmojiPlugin.class);
        return (RecyclerView) window().findViewById(R.id.recycler);
    }

    @Test
    public void theKeysLieInTheWindowBelowTheToolbarStrip() throws Exception {
        mKeyboard.start(null);
        View lToolbar = window().findViewById(R.id.keyboard_tools_layout);
        View lIcon = ((ViewGroup) window().findViewById(R.id.plugins_list)).getChildAt(0);
        // The toolbar's height is exactly latin_toolbar_height, and its first icon must be visible
        // and fit within it.
        int lHeight = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.latin_toolbar_height);
        assertEquals(lHeight, lToolbar.getHeight());
        assertTrue(lIcon.isShown() && lIcon.getHeight() <= lHeight);
        int[] lToolbarAt = new int[2], lKeysAt = new int[2];
        lToolbar.getLocationInWindow(lToolbarAt);
        mKeyboard.keyboardView().getLocationInWindow(lKeysAt);
        // The keys start at or below the toolbar's bottom edge and end inside the window.
        assertTrue(lKeysAt[1] >= lToolbarAt[1] + lHeight);
        assertTrue(lKeysAt[1] + mKeyboard.keyboardView().getHeight() <= window().getHeight());
    }

    @Test
    public void leavingTheVPNTutorialLeavesTheKeysFreeToType() throws Exception {
        mKeyboard.start(null);
        open(VPNPlugin.class);
        // Opening the VPN plugin puts exactly one view into plugin_holder.
        assertEquals(1, ((ViewGroup) window().findViewById(R.id.plugin_holder)).getChildCount());
        // Leaving the tutorial must hand touches back to the keys, so the next "a" reaches the
        // field.
        window().findViewById(R.id.back).performClick();
        mKeyboard.idle();
        mKeyboard.type("a");
        assertEquals("a", field());
    }

    private View window() {
        // The service's dialog, then its Window, then the decor view holding the toolbar, plugin
        // views and keys.
        return mKeyboard.mIme.getWindow().getWindow().getDecorView();
    }

    @Test
    public void anEmojiFromTheEmojiPluginIsInsertedAndBackReturnsToTheKeyboard() throws Exception {
        mKeyboard.start(null);
        // The first row's smile view holds an emoji; clicking it inserts exactly that text.
        TextView lEmoji = (TextView) openEmojis().getChildAt(0).findViewById(R.id.smile);
        lEmoji.performClick();
        mKeyboard.idle();
        assertEquals(lEmoji.getText().toString(), field());

        // A new field closes the emoji plugin: it opens again on the recent emojis.
        mKeyboard.startInput();
        // The recent list now holds only the emoji just inserted.
        assertEquals(1, openEmojis().getAdapter().getItemCount());

        // toolbar_back closes the plugin, so the next tap reaches the letter keys and "a" follows
        // the emoji.
        window().findViewById(R.id.toolbar_back).performClick();
        mKeyboard.idle();
        mKeyboard.type("a");
        assertEquals(lEmoji.getText() + "a", field());
    }

    @Test
    public void aRuntimePermissionIsRequestedFromAnActivityThatThenFinishes() throws Exception {
        // The service starts an activity for the request; Robolectric records the intent, which
        // then builds that activity.
        mKeyboard.start(null).mIme.requestRuntimePermission(new String[]{Manifest.permission.RECORD_AUDIO});
        Intent lIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RequestPermissionsActivity lActivity = Robolectric.buildActivity(RequestPermissionsActivity.class, lIntent).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(lActivity).getLastRequestedPermission().requestedPermissions[0]);
        // A granted result for the same permission is delivered, after which the activity must be
        // finishing.
        lActivity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(lActivity.isFinishing());
    }

    @Test
    public void anAutoCompleteFieldShowsTheEditorsCompletions() throws Exception {
        mKeyboard.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        // The session gets completions as the system would pass them from the editor; each text
        // becomes one suggestion in the given order.
        mKeyboard.mSession.displayCompletions(new CompletionInfo[]{new CompletionInfo(1, 0, "Paris"), new CompletionInfo(2, 1, "Prague")});
        mKeyboard.idle();
        assertEquals(Arrays.asList("Paris", "Prague"), mKeyboard.suggestions().getSuggestions());
    }
}
