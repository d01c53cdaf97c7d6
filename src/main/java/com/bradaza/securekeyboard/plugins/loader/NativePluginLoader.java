/*
 * Loads a plugin class straight from the installed APK. A PathClassLoader over sourceDir and
 * nativeLibraryDir uses a MultipleClassLoader over the plugin's loader and this app's as its
 * parent. The class named by the PLUGIN_PATH metadata is constructed and cached in LoaderCache.
 */
package com.bradaza.securekeyboard.plugins.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;

import com.crashlytics.android.Crashlytics;
import com.bradaza.securekeyboard.plugins.IPluginLoader;
import com.bradaza.securekeyboard.plugins.PluginManager;
import com.welvofen.kplugins.IKeyboardPlugin;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Constructor;

/**
 * Loads plugin from apk.
 * Uses a class loader that delegates to both the plugin and the application class loaders.
 */
public class NativePluginLoader implements IPluginLoader {

    @Override
    public IKeyboardPlugin loadPlugin(Context context, ApplicationInfo applicationInfo) {
        IKeyboardPlugin result = LoaderCache.get().get(applicationInfo);
        if (result == null) {
            try {
                // Flags 0 give a context for the plugin package, whose getResources reads that
                // package's resources.
                Context otherContext = context.createPackageContext(applicationInfo.packageName, 0);
                MultipleClassLoader lMultipleClassLoader = new MultipleClassLoader(otherContext.getClassLoader(), context.getClassLoader());
                PathClassLoader lPluginClassLoader = new PathClassLoader(applicationInfo.sourceDir, applicationInfo.nativeLibraryDir, lMultipleClassLoader);
                Class<?> lPluginClass = lPluginClassLoader.loadClass(applicationInfo.metaData.getString(PluginManager.PLUGIN_PATH));
                // The plugin class needs a public constructor taking Context, Resources and
                // LayoutInflater; null is always passed for the inflater.
                Constructor<?> lConstructor = lPluginClass.getConstructor(new Class[]{Context.class, Resources.class, LayoutInflater.class});
                // The plugin receives a CustomContext built from its own context, this app's
                // application context and both class loaders, not otherContext itself.
                result = (IKeyboardPlugin) lConstructor.newInstance(new Object[] {
                        new CustomContext(otherContext, context.getApplicationContext(), context.getClassLoader(), lPluginClassLoader),
                        otherContext.getResources(),
                        null
                });
                LoaderCache.get().put(applicationInfo, result);
            } catch (Exception e) {
                // Failures are reported to Crashlytics and logged, and null is returned. Nothing
                // is cached, so the next call tries again.
                Crashlytics.logException(e);
                Log.e("NativePluginLoader", "loadPlugin error load plugin", e);
            }
        }
        return result;
    }
}
