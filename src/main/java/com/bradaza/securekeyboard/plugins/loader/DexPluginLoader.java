/*
 * Turns an installed plugin package into an IKeyboardPlugin. The package's classes.dex asset is
 * copied into this app's cache and loaded through a DexClassLoader whose parent is a
 * MultipleClassLoader over this app's loader and the plugin's. The class named by the package
 * metadata under PluginManager.PLUGIN_PATH is then built with the plugin's Context and Resources.
 * Results are kept in LoaderCache by package name, so a package is loaded once per process unless
 * the cache is cleared.
 */
package com.bradaza.securekeyboard.plugins.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.bradaza.securekeyboard.plugins.IPluginLoader;
import com.bradaza.securekeyboard.plugins.PluginManager;
import com.welvofen.kplugins.IKeyboardPlugin;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

/**
 * Loads plugin from the classes.dex asset of the plugin package,
 * copied into the cache directory and loaded with a {@link DexClassLoader}.
 */
public class DexPluginLoader implements IPluginLoader {

    @Override
    public IKeyboardPlugin loadPlugin(Context context, ApplicationInfo applicationInfo) {
        IKeyboardPlugin result = LoaderCache.get().get(applicationInfo);
        if (result == null) {
            try {
                Context otherContext = context.createPackageContext(applicationInfo.packageName, 0);
                AssetManager lAssetManager = otherContext.getAssets();

                // The file name comes from the package name, so each plugin gets its own copy and
                // a reload overwrites it.
                File outFile = new File(context.getCacheDir(), applicationInfo.packageName + ".dex");
                // If the asset cannot be opened or copied, the error is only printed and loading
                // goes on with whatever file is at outFile. If that cannot be loaded, the outer
                // catch handles it.
                try (InputStream lInputStream = lAssetManager.open("classes.dex")) {
                    copy(lInputStream, outFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Holds DexClassLoader's optimized output; getDir creates the directory if it is
                // absent.
                File optimizedDexOutputPath = context.getDir("pluginsdex", 0);

                DexClassLoader lPluginClassLoader = new DexClassLoader(outFile.getAbsolutePath(),
                        optimizedDexOutputPath.getAbsolutePath(), null,
                        new MultipleClassLoader(context.getClassLoader(), otherContext.getClassLoader()));

                Class<?> lPluginClass = lPluginClassLoader.loadClass(applicationInfo.metaData.getString(PluginManager.PLUGIN_PATH));
                // The plugin class needs a public constructor taking exactly Context and
                // Resources. Otherwise getConstructor throws, the error is printed and null is
                // returned.
                Constructor<?> lConstructor = lPluginClass.getConstructor(new Class[]{Context.class, Resources.class});
                result = (IKeyboardPlugin) lConstructor
                        .newInstance(new Object[]{otherContext, otherContext.getResources()});
                // Only a plugin built without error is cached, so a failed load is attempted again
                // on the next call.
                LoaderCache.get().put(applicationInfo, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Deletes any existing file first, then copies in 10240-byte chunks until read returns 0 or
     * less.
     */
    private void copy(InputStream pInputStream, File pFile) throws IOException {
        if (pFile.exists()) {
            pFile.delete();
        }
        int len;
        FileOutputStream lOutputStream = new FileOutputStream(pFile);
        byte[] buf = new byte[10240];
        while ((len=pInputStream.read(buf)) > 0) {
            lOutputStream.write(buf, 0, len);
        }
        lOutputStream.close();
    }
}
