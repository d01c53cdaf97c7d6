/*
 * Wraps InputMethodManager and the secure settings to answer whether this app's input method is
 * enabled or the default, and to open the system picker. get builds a new helper each time, and
 * nothing is cached, so every query reads the system's current state.
 */
package com.bradaza.securekeyboard.utils;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Asks the system about this app's input method. Safe to call from worker threads.
 */
public class SystemIMEHelper {

    private final Context mContext;
    private final InputMethodManager mInputMethodManager;

    private SystemIMEHelper(Context pContext) {
        mContext = pContext;
        mInputMethodManager = (InputMethodManager) pContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static SystemIMEHelper get(Context pContext) {
        return new SystemIMEHelper(pContext);
    }

    /**
     * True when this app's input method is switched on in the system settings.
     */
    public boolean isIMEEnabled() {
        for (InputMethodInfo lInfo : mInputMethodManager.getEnabledInputMethodList()) {
            // Matched by package name, so any input method this package declares counts.
            if (lInfo.getPackageName().equals(mContext.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when this app's input method is the default one.
     */
    public boolean isIMECurrent() {
        // The setting holds a flattened component name, package/class; a null or unparsable value
        // counts as not current.
        String lId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        ComponentName lComponent = lId == null ? null : ComponentName.unflattenFromString(lId);
        return lComponent != null && lComponent.getPackageName().equals(mContext.getPackageName());
    }

    public void showInputmethodPicker() {
        mInputMethodManager.showInputMethodPicker();
    }
}
