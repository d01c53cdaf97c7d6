/*
 * Finds, keeps and filters keyboard plugins for the one instance returned by with. Built-in
 * plugins are created once in the constructor and kept in mBuildInPlugins, keyed by class name,
 * with their enabled state read from PluginDB on every query. Plugins from installed packages,
 * plus fake ones, go in mKeyboardPlugins, with their state stored on each holder; every reload
 * clears and rebuilds this list. getEnabledPlugins and getAllPlugins reload first, and
 * pluginPackagesChanged also clears the loader cache and posts PluginReloadEvent.
 */
package com.bradaza.securekeyboard.plugins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.bradaza.securekeyboard.keyboards.emoji.EmojiPlugin;
import com.bradaza.securekeyboard.keyboards.material.MaterialKeyboardPlugin;
import com.bradaza.securekeyboard.keyboards.voice.VoicePlugin;
import com.bradaza.securekeyboard.plugins.db.PluginDB;
import com.bradaza.securekeyboard.plugins.fake.FakePluginProducer;
import com.bradaza.securekeyboard.plugins.loader.LoaderCache;
import com.bradaza.securekeyboard.vpn.VPNPlugin;
import com.welvofen.kplugins.IKeyboardPlugin;
import com.welvofen.kplugins.PluginState;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PluginManager {
    /**
     * Intent action that a plugin package's activity must declare to be found by
     * loadPackagePlugins and isPluginPackage.
     */
    public static final String PLUGIN_ACTION = "com.bradaza.securekeyboard.plugin";
    /**
     * Metadata keys and type values that PluginFactory reads from each plugin package's
     * application metadata.
     */
    public static final String PLUGIN_PATH = "plugin.path";
    public static final String PLUGIN_TYPE = "plugin.type";
    public static final String NATIVE = "native";
    public static final String DEX = "dex";
    private final Context mApplicationContext;

    private List<PluginHolder> mKeyboardPlugins;
    private List<PluginHolder> mBuildInPlugins;

    /**
     * The first holder ever registered. The constructor registers MaterialKeyboardPlugin first, so
     * it becomes the start plugin, and reloads never replace it.
     */
    private PluginHolder mDefaultPlugin;

    private MaterialKeyboardPlugin mKeyboardPlugin;
    private EmojiPlugin mEmojiPlugin;


    public PluginManager(Context pApplicationContext) {
        mApplicationContext = pApplicationContext;
        mKeyboardPlugins = new LinkedList<>();
        mBuildInPlugins = new LinkedList<>();
        // This order sets the built-in order in every returned list. Built-ins must exist before
        // loadPackagePlugins runs, or mDefaultPlugin would become a package plugin.
        registerLatin();
        registerSimple();
        registerVPN();
        registerVoice();
        loadPackagePlugins();
    }

    private void registerVoice() {
        registerPlugin(new VoicePlugin(mApplicationContext, mApplicationContext.getResources()));
    }

    private void registerVPN() {
        registerPlugin(new VPNPlugin(mApplicationContext,mApplicationContext.getResources()));
    }

    private static PluginManager instance;

    public synchronized static PluginManager with(Context pContext) {
        if(instance==null) {
            instance = new PluginManager(pContext.getApplicationContext());
        }
        return instance;
    }


    /**
     * Adds to mKeyboardPlugins with no state set, so the holder is dropped by the next
     * reloadPlugins, which getEnabledPlugins and getAllPlugins both run.
     */
    public synchronized PluginHolder registerPlugin(IKeyboardPlugin pKeyboardPlugin, String packageName) {
        PluginHolder lPluginHolder = new PluginHolder(packageName, pKeyboardPlugin);
        mKeyboardPlugins.add(lPluginHolder);
        if(mDefaultPlugin==null) {
            mDefaultPlugin = lPluginHolder;
        }
        return lPluginHolder;
    }

    private synchronized void registerPlugin(IKeyboardPlugin pKeyboardPlugin) {
        // Built-ins use their class's canonical name as the package name, which is also the key
        // for their enabled state in PluginDB.
        PluginHolder lPluginHolder = new PluginHolder(pKeyboardPlugin.getClass().getCanonicalName(), pKeyboardPlugin);
        mBuildInPlugins.add(lPluginHolder);
        if(mDefaultPlugin==null) {
            mDefaultPlugin = lPluginHolder;
        }
    }

    public synchronized void unregisterPlugin(PluginHolder pKeyboardPlugin) {
        // Matches by package name, ignoring case, and removes only the first match.
        mKeyboardPlugins.remove(pKeyboardPlugin);
    }

    private void registerLatin() {
        if(mKeyboardPlugin==null) {
            mKeyboardPlugin = new MaterialKeyboardPlugin(mApplicationContext, mApplicationContext.getResources());
        }
        registerPlugin(mKeyboardPlugin);
        if(mEmojiPlugin==null) {
            mEmojiPlugin = new EmojiPlugin(mApplicationContext, mApplicationContext.getResources());
        }
        registerPlugin(mEmojiPlugin);
    }

    private void loadPackagePlugins() {
        PackageManager pm = mApplicationContext.getPackageManager();
        Intent lIntent = new Intent(PLUGIN_ACTION);
        // MATCH_DEFAULT_ONLY limits results to activities that declare the default category.
        List<ResolveInfo> lResolveInfo = pm.queryIntentActivities(lIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo lInfo : lResolveInfo) {
            try {
                // GET_META_DATA is needed here; without it metaData is null and PluginFactory
                // returns no plugin.
                ApplicationInfo info = pm.getApplicationInfo(lInfo.activityInfo.packageName, PackageManager.GET_META_DATA);
                IKeyboardPlugin plugin = PluginFactory.loadPlugin(mApplicationContext, info);
                if(plugin!=null) {
                    PluginState lPluginState = PluginDB.get(mApplicationContext).getPluginState(info.packageName);

                    PluginHolder lPluginHolder = new PluginHolder(info.packageName, plugin);
                    // A package with several matching activities appears several times in the
                    // query; this check keeps one holder per package.
                    if(!mKeyboardPlugins.contains(lPluginHolder)) {
                        lPluginHolder.setPluginState(lPluginState);
                        registerPlugin(lPluginHolder);
                    }
                }
            } catch (Exception pE) {
                pE.printStackTrace();
            }
        }

        loadFakePlugins();
    }

    private void loadFakePlugins() {
        List<PluginHolder> lPluginHolders = FakePluginProducer.get(mApplicationContext);
        for (PluginHolder lPluginHolder : lPluginHolders) {
            // A fake holder is skipped when a real package with the same name is already loaded;
            // otherwise it is added disabled.
            if(!mKeyboardPlugins.contains(lPluginHolder)) {
                lPluginHolder.setPluginState(new PluginState(false));
                registerPlugin(lPluginHolder);
            }
        }
    }

    private void registerPlugin(PluginHolder pPluginHolder) {
        mKeyboardPlugins.add(pPluginHolder);
        if(mDefaultPlugin==null) {
            mDefaultPlugin = pPluginHolder;
        }
    }

    public void reloadPlugins() {
        // Only package plugins are rebuilt; built-ins and mDefaultPlugin stay as they are.
        mKeyboardPlugins.clear();
        loadPackagePlugins();
    }

    private void registerSimple() {
    }

    public synchronized List<PluginHolder> getEnabledPlugins() {
        reloadPlugins();
        List<PluginHolder> lPlugins = new LinkedList<>();
        for (PluginHolder lPluginHolder : mBuildInPlugins) {
            // Built-ins are checked against a fresh PluginDB lookup on each call, while package
            // plugins use the state captured when reloadPlugins just loaded them. Built-ins come
            // first in the result.
            PluginState lPluginState = PluginDB.get(mApplicationContext).getPluginState(lPluginHolder.getPackageName());
            if(lPluginState.isEnabled()) {
                lPlugins.add(lPluginHolder);
            }
        }
        for (PluginHolder lPluginHolder : mKeyboardPlugins) {
            if(lPluginHolder.getPluginState().isEnabled()) {
                lPlugins.add(lPluginHolder);
            }
        }
        return lPlugins;
    }

    public synchronized List<PluginHolder> getAllPlugins() {
        reloadPlugins();
        List<PluginHolder> lPlugins = new LinkedList<>();
        lPlugins.addAll(mBuildInPlugins);
        lPlugins.addAll(mKeyboardPlugins);
        return lPlugins;
    }

    public PluginHolder getStartPlugin() {
        return mDefaultPlugin;
    }

    public PluginState getPluginState(PluginHolder pPlugin) {
        String packageName = pPlugin.getPackageName();
        // Returns null for a null or empty package name instead of querying the database.
        return !TextUtils.isEmpty(packageName) ? PluginDB.get(mApplicationContext).getPluginState(packageName) : null;
    }

    public void togglePluginEnabled(String pPackageName, boolean pIsChecked) {
        PluginState lPluginState = PluginDB.get(mApplicationContext).getPluginState(pPackageName);
        // Reads, changes and writes the state through PluginDB, then reloads so package holders
        // pick up the new state. Built-ins need no reload, since their state is read on every
        // query.
        lPluginState.setEnabled(pIsChecked);
        PluginDB.get(mApplicationContext).update(pPackageName, lPluginState);
        reloadPlugins();
    }

    public synchronized void pluginPackagesChanged() {
        // Cleared before loading, so the reload starts without entries cached by earlier loads.
        LoaderCache.get().clear();
        mKeyboardPlugins.clear();
        loadPackagePlugins();
        // Posted on the default EventBus only after the list is rebuilt, so subscribers see the
        // new plugins.
        EventBus.getDefault().post(new PluginReloadEvent());
    }

    public boolean isPluginPackage(String pPackageName) {
        PackageManager lPackageManager = mApplicationContext.getPackageManager();
        Intent lIntent = new Intent(PLUGIN_ACTION);
        // Restricting the intent to one package makes the lookup answer for that package only. The
        // holder with a null plugin below is only an equality probe by package name.
        lIntent.setPackage(pPackageName);

        ResolveInfo lResolveInfo = lPackageManager.resolveActivity(lIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // A removed package resolves nothing, but its plugin is still loaded.
        return lResolveInfo != null || mKeyboardPlugins.contains(new PluginHolder(pPackageName, null));
    }

    public SharedPreferences getPreferences(IKeyboardPlugin pKeyboardPlugin) {
        return null;
    }
}
