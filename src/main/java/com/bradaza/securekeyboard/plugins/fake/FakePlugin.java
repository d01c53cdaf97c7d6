/*
 * A keyboard plugin whose settings view only shows display data given to its constructor: icon,
 * title, description, package name, action label and an optional how-to-use intent.
 * getSettingsView passes these, with the state it receives, to a new FakePluginSettings.
 */
package com.bradaza.securekeyboard.plugins.fake;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.welvofen.kplugins.BaseKeyboardPlugin;
import com.welvofen.kplugins.BasePluginSettings;
import com.welvofen.kplugins.PluginState;

public class FakePlugin extends BaseKeyboardPlugin {

    private Drawable mIcon;
    private String mTitle;
    private String mDescription;
    private String mPackageName;
    private String mPrice;
    private Intent mHowToUseIntent;

    public FakePlugin(Context pContext, Resources pResources, Drawable pIcon, String pTitle,
                      String pDescription, String pPackageName, String pPrice,
                      Intent pHowToUseIntent) {
        super(pContext, pResources, null);
        mIcon = pIcon;
        mTitle = pTitle;
        mDescription = pDescription;
        mPackageName = pPackageName;
        mPrice = pPrice;
        mHowToUseIntent = pHowToUseIntent;
    }

    /**
     * Leaves every display field null, so a settings view built from this instance has no icon,
     * title, description, package name, label or how-to-use intent.
     */
    public FakePlugin(Context context, Resources resources) {
        super(context, resources, null);
    }

    public BasePluginSettings getSettingsView(PluginState pPluginState) {
        return new FakePluginSettings(mContext, this, pPluginState,
                mIcon, mTitle, mDescription, mPackageName, mPrice, mHowToUseIntent);
    }
}
