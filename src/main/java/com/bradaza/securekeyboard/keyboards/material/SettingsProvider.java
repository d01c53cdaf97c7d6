/*
 * Wraps the app's default SharedPreferences and defines the keyboard's setting keys and their
 * default values. get() lazily builds one shared instance from the application context. Every
 * write calls commit(), so it finishes synchronously before returning. Bundles are stored as
 * base64 strings through the Parcel helper and decoded on load.
 */
package com.bradaza.securekeyboard.keyboards.material;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bradaza.securekeyboard.utils.Parcel;

public class SettingsProvider {
    public static final String PREF_SOUND_FEEDBACK = "pref_sound_feedback";
    public static final String PREF_AUTO_CORRECTION = "pref_auto_correction";
    public static final String PREF_BACKSPACE_CANCEL_CORRECTION = "pref_backspace_cancel_correction";
    public static final String PREF_BACKSPACE_REVERT_SHIFT = "pref_backspace_revert_shift";
    public static final String PREF_AUTO_CAPITALIZATION = "pref_auto_caps";
    public static final String PREF_NAME_AUTOCAPITALIZATION = "pref_name_autocapitalization";
    /**
     * PREF_JOYSTICK controls whether JoystickDrawer draws; PREF_JOYSTICK_VALUE feeds its step
     * threshold.
     */
    public static final String PREF_JOYSTICK = "pref_joystick";
    public static final String PREF_JOYSTICK_VALUE = "pref_joystick_value";
    public static final String PREF_SHORTCUT = "pref_short_cut";
    public static final String PREF_EMOJI_SUGGESTIONS = "pref_emoji_suggestions";
    public static final String PREF_SWIPE = "pref_keyboard_swipe";
    public static final String PREF_TAPTIC_FEEDBACK = "pref_taptic_feedback";
    public static final String PREF_TAPTIC_FEEDBACK_VALUE = "pref_taptic_feedback_value";

    /**
     * Created on the first get(); later calls ignore the context they pass.
     */
    private static SettingsProvider instance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    public void putString(String pKey, String pValue) {
        // commit() writes on the calling thread and blocks until done, unlike apply(); its result
        // is not checked.
        mPrefs.edit().putString(pKey, pValue).commit();
    }

    public void remove(String pS) {
        mPrefs.edit().remove(pS).commit();
    }

    public void saveBundle(String pSaveID, Bundle pBundle) {
        // The bundle is parcelled, base64-encoded, and stored as a string under pSaveID.
        mPrefs.edit().putString(pSaveID, Parcel.base64Parcel(pBundle)).commit();
    }

    public Bundle loadBundle(String pSave) {
        // A missing key falls back to the empty default and returns null without unparcelling.
        String value = mPrefs.getString(pSave, "");
        return TextUtils.isEmpty(value) ? null : (Bundle) Parcel.base64Unparcel(value, getClass().getClassLoader());
    }

    /**
     * Fallbacks that callers pass to the getters; they are never written to the preferences.
     * JOYSTICK_VALUE 30 gives a joystick step threshold of 9.
     */
    public final class Defaults {
        public static final boolean SOUND_FEEDBACK = true;
        public static final boolean AUTO_CORRECTION = true;
        public static final boolean BACKSPACE_CANCEL_CORRECTION = false;
        public static final boolean BACKSPACE_REVERT_SHIFT = true;
        public static final boolean AUTO_CAPITALIZATION = true;
        public static final boolean EMOJI_SUGGESTIONS = false;
        public static final boolean TAPTIC_FEEDBACK = true;
        public static final int TAPTIC_FEEDBACK_VALUE = 30;
        public static final boolean AUTO_SHORTCUT = true;
        public static final boolean NAME_AUTOCAPITALIZATION = true;
        public static final boolean JOYSTICK = true;
        public static final boolean KEYBOARD_SWIPE = true;
        public static final int JOYSTICK_VALUE = 30;
    }

    /**
     * Constructing directly gives a separate object over the same preferences file.
     */
    public SettingsProvider(Context pContext) {
        mContext = pContext;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Synchronized so that two first calls cannot each build an instance; the application context
     * keeps the singleton from holding an Activity.
     */
    public static synchronized SettingsProvider get(Context pContext) {
        if (instance == null) {
            instance = new SettingsProvider(pContext.getApplicationContext());
        }
        return instance;
    }


    public void putBoolean(String pSettingName, boolean pValue) {
        mPrefs.edit().putBoolean(pSettingName, pValue).commit();
    }

    public void putInteger(String pSettingName, int pValue) {
        mPrefs.edit().putInt(pSettingName, pValue).commit();
    }

    public String getString(String pKey, String pDefault) {
        return mPrefs.getString(pKey, pDefault);
    }

    public boolean getBoolean(String pSettingName, boolean pDefault) {
        return mPrefs.getBoolean(pSettingName, pDefault);
    }

    /**
     * SharedPreferences.getInt throws ClassCastException if the key holds a value of another type.
     */
    public int getInteger(String pSettingName, int pDefault) {
        return mPrefs.getInt(pSettingName, pDefault);
    }
}
