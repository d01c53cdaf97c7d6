/*
 * Chooses a loader from an installed package's metadata and returns the plugin it loads. Returns
 * null when the package does not describe a loadable plugin.
 */
package com.bradaza.securekeyboard.plugins;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.bradaza.securekeyboard.plugins.loader.DexPluginLoader;
import com.bradaza.securekeyboard.plugins.loader.NativePluginLoader;
import com.welvofen.kplugins.IKeyboardPlugin;

public class PluginFactory {

    public static IKeyboardPlugin loadPlugin(Context context, ApplicationInfo info) {
        IKeyboardPlugin result = null;
        // Needs PLUGIN_PATH present and PLUGIN_TYPE exactly "native" or "dex", compared
        // case-sensitively, so "Dex" or a missing type yields null. metaData is only filled when
        // the ApplicationInfo was fetched with GET_META_DATA.
        if(info.metaData!=null && info.metaData.containsKey(PluginManager.PLUGIN_PATH)) {
            IPluginLoader loader = null;
            if(info.metaData.containsKey(PluginManager.PLUGIN_TYPE) && PluginManager.NATIVE.equals(info.metaData.getString(PluginManager.PLUGIN_TYPE))) {
                loader = new NativePluginLoader();
            } else if(info.metaData.containsKey(PluginManager.PLUGIN_TYPE) && PluginManager.DEX.equals(info.metaData.getString(PluginManager.PLUGIN_TYPE))) {
                loader = new DexPluginLoader();
            }
            if(loader!=null) {
                result = loader.loadPlugin(context, info);
            }
        }
        return result;
    }

}
