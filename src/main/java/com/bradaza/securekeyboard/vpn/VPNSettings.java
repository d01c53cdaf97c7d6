/*
 * Settings page for the VPN keyboard plugin. Its title, description and icon come from resources,
 * and it offers no actions. Toggling it broadcasts the new enabled state to the plugin's
 * listeners, under a component name built from the package name and the plugin name.
 */
package com.bradaza.securekeyboard.vpn;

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

public class VPNSettings extends BasePluginSettings {


	public VPNSettings(Context pContext, BaseKeyboardPlugin pPlugin, PluginState pPluginState) {
		// Themed wrapper, so the page's resources resolve against the settings style.
		super(new ContextThemeWrapper(pContext, R.style.AppTheme_Settings), pPlugin, pPluginState);
	}

	@Override
	public String getTitle() {
		return mContext.getString(R.string.fake_plugin_vpn_title);
	}

	@Override
	public String getDescription() {
		return mContext.getString(R.string.fake_plugin_vpn_description);
	}

	@Override
	public Drawable getIcon() {
		return mContext.getResources().getDrawable(R.drawable.ic_fake_plugin_vpn_icon);
	}

    @Override
    public List<PluginAction> getActions() {
        // A fresh empty list on each call.
        return new ArrayList<>();
    }


    @Override
	public void onPluginEnabledStateChanged(final boolean pIsChecked) {
		mPlugin.notifyListener(new BaseKeyboardPlugin.PluginListenerHandler() {
			@Override
			public void notifyListener(IPluginListener pIPluginListener) {
				// Plain concatenation with no separator: package "a.b" and plugin name "VPN" give
				// "a.bVPN".
				pIPluginListener.togglePluginEnabled(mContext.getPackageName() + mPlugin.getName(), pIsChecked);
			}
		});
	}

	@Override
	public void onActionClicked(PluginAction pPluginAction) {
		// Any other action id falls through and does nothing.
		switch (pPluginAction.getID()) {
			case R.id.material_keyboard_settings_how_to_use:
				Toast.makeText(mContext, "Clicked on how to use", Toast.LENGTH_LONG).show();
				break;
		}
	}


}
