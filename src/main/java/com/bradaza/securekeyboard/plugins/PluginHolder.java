/*
 * Wraps one plugin with the package name that identifies it and the enabled state PluginManager
 * loaded for it. Holders compare equal by package name alone, so PluginManager can find, remove
 * and skip duplicates using a holder built from just a name.
 */
package com.bradaza.securekeyboard.plugins;

import com.welvofen.kplugins.IKeyboardPlugin;
import com.welvofen.kplugins.PluginState;
import com.welvofen.kplugins.ServiceProxy;

public class PluginHolder {
    private IKeyboardPlugin mKeyboardPlugin;

    public PluginHolder(String pPackageName, IKeyboardPlugin pKeyboardPlugin) {
        mPackageName = pPackageName;
        mKeyboardPlugin = pKeyboardPlugin;
    }

    public IKeyboardPlugin getKeyboardPlugin() {
        return mKeyboardPlugin;
    }

    public void setKeyboardPlugin(IKeyboardPlugin pKeyboardPlugin) {
        mKeyboardPlugin = pKeyboardPlugin;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String pPackageName) {
        mPackageName = pPackageName;
    }

    public PluginState getPluginState() {
        return mPluginState;
    }

    public void setPluginState(PluginState pPluginState) {
        mPluginState = pPluginState;
    }

    // Holders are equal when their package names match, ignoring case
    @Override public boolean equals(Object pO) {
        if(pO instanceof PluginHolder) {
            return ((PluginHolder) pO).mPackageName.equalsIgnoreCase(this.mPackageName);
        } else {
            return super.equals(pO);
        }
    }

    private String mPackageName;

    /**
     * Null until set. PluginManager sets it for package and fake plugins; built-in holders never
     * get one, and their state is read from PluginDB instead.
     */
    private PluginState mPluginState;

    /**
     * Asks the plugin itself and does not consult mPluginState.
     */
    public boolean isEnabled(ServiceProxy pServiceProxy) {
        return mKeyboardPlugin.isEnabled(pServiceProxy);
    }

}
