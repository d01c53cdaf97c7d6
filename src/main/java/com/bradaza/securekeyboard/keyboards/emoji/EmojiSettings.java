/*
 * Settings page for the emoji plugin, using the AppTheme_Settings theme, with its title,
 * description and icon taken from resources and no actions of its own. Switching the plugin on or
 * off reaches every plugin listener through the plugin's notifyListener, and togglePluginEnabled
 * receives the new state together with a key that identifies the plugin.
 */
package com.bradaza.securekeyboard.keyboards.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.view.ContextThemeWrapper;
import android.widget.Toast;

import com.bradaza.securekeyboard.R;
import com.welvofen.kplugins.BaseKeyboardPlugin;
import com.welvofen.kplugins.BasePluginSettings;
import com.welvofen.kplugins.IPluginListener;
import com.welvofen.kplugins.PluginState;

import java.util.ArrayList;
import java.util.List;

public class EmojiSettings extends BasePluginSettings {

    public EmojiSettings(Context pContext, BaseKeyboardPlugin pPlugin, PluginState pPluginState) {
        super(new ContextThemeWrapper(pContext, R.style.AppTheme_Settings), pPlugin, pPluginState);
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.fake_plugin_emoji_title);
    }

    @Override
    public String getDescription() {
        return mContext.getString(R.string.fake_plugin_emoji_description);
    }

    @Override
    public Drawable getIcon() {
        return mContext.getResources().getDrawable(R.drawable.ic_fake_plugin_emoji_icon);
    }

    @Override
    public List<PluginAction> getActions() {
        // Always returns an empty list, so this page adds no actions.
        List<PluginAction> lPluginActions = new ArrayList<>();
        return lPluginActions;
    }

    @Override
    public void onPluginEnabledStateChanged(final boolean pIsChecked) {
        mPlugin.notifyListener(new BaseKeyboardPlugin.PluginListenerHandler() {
            @Override
            public void notifyListener(IPluginListener pIPluginListener) {
                // The key is the package name followed directly by the plugin's name with no
                // separator; for EmojiPlugin that name comes from the emoji_plugin_name string
                // resource.
                pIPluginListener.togglePluginEnabled(mContext.getPackageName() + mPlugin.getName(), pIsChecked);
            }
        });
    }

    @Override
    public void onActionClicked(PluginAction pPluginAction) {
        // Only the how-to-use action id is handled, by showing a long toast; any other id is
        // ignored.
        switch (pPluginAction.getID()) {
            case R.id.material_keyboard_settings_how_to_use:
                Toast.makeText(mContext, "Clicked on how to use", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
