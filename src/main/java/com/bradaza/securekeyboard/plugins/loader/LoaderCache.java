/*
 * Process-wide map from package name to loaded plugin, shared by both loaders, so a package built
 * by one is returned by the other. get and put lock on the single instance.
 */
package com.bradaza.securekeyboard.plugins.loader;

import android.content.pm.ApplicationInfo;

import com.welvofen.kplugins.IKeyboardPlugin;

import java.util.HashMap;
import java.util.Map;

public class LoaderCache {

    private final Map<String, IKeyboardPlugin> mPlugins;

    private static LoaderCache instance;

    public LoaderCache() {
        mPlugins = new HashMap<>();
    }

    /**
     * Only packageName is used as the key, so different ApplicationInfo objects for one package
     * share an entry.
     */
    public synchronized IKeyboardPlugin get(ApplicationInfo pInfo) {
        return mPlugins.get(pInfo.packageName);
    }

    public synchronized void put(ApplicationInfo pInfo, IKeyboardPlugin pPlugin) {
        mPlugins.put(pInfo.packageName, pPlugin);
    }

    public static synchronized LoaderCache get() {
        if (instance == null) {
            instance = new LoaderCache();
        }
        return instance;
    }

    public void clear() {
        mPlugins.clear();
    }
}
