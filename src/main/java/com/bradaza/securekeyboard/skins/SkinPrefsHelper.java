/*
 * Stores per-skin settings through SettingsProvider under keys built as "pref_skin_" + save ID + a
 * suffix, such as "_border" or "_" plus a colour key. The current selection is kept under the
 * single key "pref_skin_current". Getters return the caller's default when nothing is stored.
 */
package com.bradaza.securekeyboard.skins;

import android.content.Context;

import com.bradaza.securekeyboard.keyboards.material.SettingsProvider;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;

public class SkinPrefsHelper {

    public static boolean isBorderAvailable(Context pContext, String pSaveID, boolean pDefault) {
        return SettingsProvider.get(pContext).getBoolean("pref_skin_" + pSaveID + "_border", pDefault);
    }

    /**
     * pDefaultSaveID is returned when no selection has been stored.
     */
    public static String getCurrent(Context pContext, String pDefaultSaveID) {
        return SettingsProvider.get(pContext).getString("pref_skin_current", pDefaultSaveID);
    }

    public static void setBorderAvailable(Context pContext, String pSaveID, boolean pIsChecked) {
        SettingsProvider.get(pContext).putBoolean("pref_skin_" + pSaveID + "_border", pIsChecked);
    }

    public static void setCurrent(Context pContext, String pSaveID) {
        SettingsProvider.get(pContext).putString("pref_skin_current", pSaveID);
    }

    public static void setColorValue(Context pContext, String pSaveID, String pKey, int pValue) {
        SettingsProvider.get(pContext).putInteger("pref_skin_"+pSaveID+"_"+pKey, pValue);
    }

    public static int getColorValue(Context pContext, String pSaveID, String pKey, int pDefault) {
        return  SettingsProvider.get(pContext).getInteger("pref_skin_" + pSaveID + "_" + pKey, pDefault);
    }

    /**
     * With a null skin, pKey serves as both name and suffix. For example, a key "x" removes
     * "pref_skin_x_x".
     */
    public static void remove(Context pContext, BaseKeyboardSkin pBaseKeyboardSkin, String pKey) {
        String lSkinName = pBaseKeyboardSkin != null ? pBaseKeyboardSkin.getSaveID() : pKey;
        SettingsProvider.get(pContext).remove("pref_skin_" + lSkinName + "_" + pKey);
    }
}
