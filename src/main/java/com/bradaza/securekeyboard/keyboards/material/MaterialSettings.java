/*
 * Settings entry for the Material keyboard plugin. It takes its title, description and icon from
 * resources and cannot be disabled. It lists three actions that each open a settings activity.
 * Enable-state toggles are passed to the plugin's listeners, tagged with this app's package name.
 * Action IDs returned by getActions are the ones onActionClicked switches on.
 */
package com.bradaza.securekeyboard.keyboards.material;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.activity.settings.PickLanguagesActivity;
import com.bradaza.securekeyboard.activity.settings.TypingOptions;
import com.bradaza.securekeyboard.activity.settings.skin.SkinCategoriesActivity;
import com.welvofen.kplugins.BaseKeyboardPlugin;
import com.welvofen.kplugins.BasePluginSettings;
import com.welvofen.kplugins.IPluginListener;
import com.welvofen.kplugins.PluginState;

import java.util.ArrayList;
import java.util.List;

public class MaterialSettings extends BasePluginSettings {
    public MaterialSettings(Context pContext, BaseKeyboardPlugin pPlugin, PluginState pPluginState) {
        super(pContext, pPlugin, pPluginState);
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.material_settings_title);
    }

    @Override
    public String getDescription() {
        return mContext.getString(R.string.material_settings_description);
    }

    @Override
    public Drawable getIcon() {
        return mContext.getResources().getDrawable(R.drawable.ic_plugin_keyboard_icon);
    }

    /**
     * Returning false keeps this plugin from being switched off.
     */
    @Override
    public boolean canDisable() {
        return false;
    }

    /**
     * Returns a new list on each call, in the order: add language, typing options, skins.
     */
    @Override
    public List<PluginAction> getActions() {
        List<PluginAction> lPluginActions = new ArrayList<PluginAction>();
        lPluginActions.add(new PluginAction(R.id.material_keyboard_settings_add_language, mContext.getResources().getString(R.string.material_plugin_settings_add_language), true));
        lPluginActions.add(new PluginAction(R.id.material_keyboard_settings_typing_options, mContext.getResources().getString(R.string.material_plugin_settings_typing_options), true));
        lPluginActions.add(new PluginAction(R.id.material_keyboard_settings_skins, mContext.getResources().getString(R.string.material_plugin_settings_skins), true));
        return lPluginActions;
    }

    @Override
    public void onPluginEnabledStateChanged(final boolean pIsChecked) {
        // The handler receives a listener and calls togglePluginEnabled on it with this package
        // name and the new checked state.
        mPlugin.notifyListener(new BaseKeyboardPlugin.PluginListenerHandler() {
            @Override
            public void notifyListener(IPluginListener pIPluginListener) {
                pIPluginListener.togglePluginEnabled(mContext.getPackageName(), pIsChecked);
            }
        });
    }

    @Override
    public void onActionClicked(PluginAction pPluginAction) {
        // IDs with no matching case do nothing.
        switch (pPluginAction.getID()) {
            case R.id.material_keyboard_settings_add_language:
                Intent lIntent = new Intent(mContext, PickLanguagesActivity.class);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                lIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(lIntent);
                break;
            case R.id.material_keyboard_settings_how_to_use:
                // Shows a fixed toast text instead of opening a screen.
                Toast.makeText(mContext, "Clicked on how to use", Toast.LENGTH_LONG).show();
                break;
            case R.id.material_keyboard_settings_skins:
                Intent skins = new Intent(mContext, SkinCategoriesActivity.class);
                skins.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(skins);
                break;
            case R.id.material_keyboard_settings_typing_options:
                Intent lIntentTyping = new Intent(mContext, TypingOptions.class);
                lIntentTyping.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(lIntentTyping);
                break;
        }
    }
}
