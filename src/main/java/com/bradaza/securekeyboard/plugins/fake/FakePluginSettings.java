/*
 * Settings view for plugins described only by display data. It hands its stored title,
 * description, icon and action label to BasePluginSettings and marks itself remote under the given
 * package name. The how-to-use action either shows a toast or starts the stored intent.
 */
package com.bradaza.securekeyboard.plugins.fake;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.bradaza.securekeyboard.R;
import com.welvofen.kplugins.BaseKeyboardPlugin;
import com.welvofen.kplugins.BasePluginSettings;
import com.welvofen.kplugins.PluginState;

import java.util.ArrayList;
import java.util.List;

public class FakePluginSettings extends BasePluginSettings {

    private final Drawable mIcon;
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;
    private final Intent mHowToUse;

    public FakePluginSettings(Context pContext, BaseKeyboardPlugin pPlugin,
                              PluginState pPluginState, Drawable pIcon, String pTitle,
                              String pDescription, String pPackageName, String pPrice,
                              Intent pHowToUse) {
        super(pContext, pPlugin, pPluginState);
        mIcon = pIcon;
        mTitle = pTitle;
        mDescription = pDescription;
        setPackageName(pPackageName);
        setRemote(true);
        mPrice = pPrice;
        mHowToUse = pHowToUse;
    }

    @Override public String getActionBtnTitle() {
        return mPrice;
    }

    @Override public String getTitle() {
        return mTitle;
    }

    @Override public String getDescription() {
        return mDescription;
    }

    @Override public Drawable getIcon() {
        return mIcon;
    }

    /**
     * A new empty list on each call, so this class offers no actions of its own; onActionClicked
     * still reacts when the how-to-use ID arrives.
     */
    @Override public List<PluginAction> getActions() {
        return new ArrayList<>();
    }

    /**
     * Does nothing, so toggling the enabled switch has no side effect in this class.
     */
    @Override public void onPluginEnabledStateChanged(boolean pIsChecked) {

    }

    /**
     * Every action ID other than how-to-use is ignored.
     */
    @Override public void onActionClicked(PluginAction pPluginAction) {
        switch (pPluginAction.getID()) {
            case R.id.material_keyboard_settings_how_to_use:
                if(mHowToUse == null) {
                    Toast.makeText(mContext, "Clicked on how to use", Toast.LENGTH_LONG).show();
                } else {
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity when mContext is not
                    // an Activity. setFlags replaces any flags already on the intent.
                    mHowToUse.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(mHowToUse);
                }
                break;
        }
    }
}
