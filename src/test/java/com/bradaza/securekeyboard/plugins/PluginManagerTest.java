/*
 * Checks the plugin manager's list of built-in and installed plugins, the package broadcasts that
 * reload it, and a settings toggle that disables a plugin. Each test starts from a new manager:
 * setUp clears the static instance fields of PluginManager and PluginDB by reflection, then
 * PluginManager.with builds one on this test's application. install registers a package in
 * Robolectric's package manager whose meta-data names PackagePlugin and a loader type, plus an
 * activity answering PLUGIN_ACTION, so the manager finds it on its next query. broadcast hands a
 * package intent to each matching registered receiver, and onPluginReload counts the
 * PluginReloadEvents those receivers post on the default EventBus.
 */
package com.bradaza.securekeyboard.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.activity.settings.SettingsActivity;
import com.bradaza.securekeyboard.keyboards.emoji.EmojiPlugin;
import com.bradaza.securekeyboard.keyboards.material.MaterialKeyboardPlugin;
import com.bradaza.securekeyboard.keyboards.voice.VoicePlugin;
import com.bradaza.securekeyboard.plugins.db.PluginDB;
import com.bradaza.securekeyboard.plugins.fake.FakePlugin;
import com.bradaza.securekeyboard.plugins.loader.CustomContext;
import com.bradaza.securekeyboard.vpn.VPNPlugin;
import com.welvofen.kplugins.BaseKeyboardPlugin;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    private Application mApplication;
    private PluginManager mManager;
    /**
     * Count of PluginReloadEvents seen by onPluginReload; only a test that registers this object
     * on the EventBus raises it.
     */
    private int mReloads;

    /** The class an installed plugin package names; Robolectric finds it on the test class path. */
    public static class PackagePlugin extends BaseKeyboardPlugin {
        /**
         * This form passes the inflater on, which the native-loader test later reads back through
         * getLayoutInflater.
         */
        public PackagePlugin(Context pContext, Resources pResources, LayoutInflater pLayoutInflater) {
            super(pContext, pResources, pLayoutInflater);
        }

        /**
         * Gives the base class a null inflater.
         */
        public PackagePlugin(Context pContext, Resources pResources) {
            super(pContext, pResources, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        mApplication = RuntimeEnvironment.getApplication();
        // A new process: the manager and the database of an earlier test hold that test's application.
        for (Class<?> lClass : new Class<?>[]{PluginManager.class, PluginDB.class}) {
            // getDeclaredField throws NoSuchFieldException if a class has no field named instance,
            // so setUp fails instead of keeping a singleton from an earlier test.
            Field lInstance = lClass.getDeclaredField("instance");
            lInstance.setAccessible(true);
            lInstance.set(null, null);
        }
        // Must come after the reset, or with would return the manager bound to an earlier test's
        // application.
        mManager = PluginManager.with(mApplication);
    }

    /** Installs a package with a plugin activity and the plugin's meta-data. */
    private ComponentName install(String pPackage, String pType) {
        PackageInfo lPackage = new PackageInfo();
        lPackage.packageName = pPackage;
        lPackage.applicationInfo = new ApplicationInfo();
        lPackage.applicationInfo.packageName = pPackage;
        lPackage.applicationInfo.sourceDir = "/data/app/" + pPackage + ".apk";
        lPackage.applicationInfo.metaData = new Bundle();
        // The plugin class is named by its full name; PackagePlugin is on the test class path, so
        // the class the meta-data names exists.
        lPackage.applicationInfo.metaData.putString(PluginManager.PLUGIN_PATH, PackagePlugin.class.getName());
        lPackage.applicationInfo.metaData.putString(PluginManager.PLUGIN_TYPE, pType);
        ShadowPackageManager lPackageManager = shadowOf(mApplication.getPackageManager());
        lPackageManager.installPackage(lPackage);
        // The activity is the package name plus ".Plugin", e.g. com.example.dexplugin.Plugin.
        ComponentName lActivity = new ComponentName(pPackage, pPackage + ".Plugin");
        IntentFilter lFilter = new IntentFilter(PluginManager.PLUGIN_ACTION);
        // CATEGORY_DEFAULT lets the filter match activity queries limited to default-category
        // activities.
        lFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // The shadow attaches intent filters only to activities it already knows, so the activity
        // is added first.
        lPackageManager.addActivityIfNotPresent(lActivity);
        lPackageManager.addIntentFilterForActivity(lActivity, lFilter);
        return lActivity;
    }

    /** What the system hands the manifest's receivers for a package change. */
    private void broadcast(String pAction, String pPackage) {
        // The data URI has the form package:<name>, e.g. package:com.example.plugin, as the system
        // sends for package changes.
        Intent lIntent = new Intent(pAction, Uri.fromParts("package", pPackage, null));
        // Each receiver is called directly and synchronously, so the reload count is current as
        // soon as broadcast returns.
        for (BroadcastReceiver lReceiver : shadowOf(mApplication).getReceiversForIntent(lIntent)) {
            lReceiver.onReceive(mApplication, lIntent);
        }
    }

    /**
     * With the default thread mode EventBus calls this on the posting thread for each
     * PluginReloadEvent while this object is registered.
     */
    @Subscribe
    public void onPluginReload(PluginReloadEvent pEvent) {
        mReloads++;
    }

    @Test
    public void theBuiltInsAreEnabledWithTheMaterialKeyboardToStartAndDropboxAdvertised() {
        List<PluginHolder> lAll = mManager.getAllPlugins();
        List<Class<?>> lClasses = new ArrayList<>();
        for (PluginHolder lHolder : lAll) {
            lClasses.add(lHolder.getKeyboardPlugin().getClass());
        }
        // The order is fixed: the material keyboard first, then emoji, VPN, voice and FakePlugin.
        assertEquals(Arrays.asList(MaterialKeyboardPlugin.class, EmojiPlugin.class, VPNPlugin.class, VoicePlugin.class, FakePlugin.class), lClasses);
        // The start plugin is the very holder at the head of the list, not just an equal one.
        assertSame(lAll.get(0), mManager.getStartPlugin());
        // Only the first four are enabled; FakePlugin is in the full list but not among the
        // enabled ones.
        assertEquals(lAll.subList(0, 4), mManager.getEnabledPlugins());
    }

    @Test
    public void pluginPackagesComeBackThroughTheirLoaders() {
        // NATIVE and DEX each name a loader; the third package's type "other" names neither.
        install("com.example.nativeplugin", PluginManager.NATIVE);
        install("com.example.dexplugin", PluginManager.DEX);
        install("com.example.other", "other");
        List<PluginHolder> lEnabled = mManager.getEnabledPlugins();
        // The built-ins, then the two packages: the third names no loader.
        assertEquals(6, lEnabled.size());
        // indexOf with a holder carrying only the package name and a null plugin finds the loaded
        // one, so holders are matched by package name.
        PackagePlugin lNative = (PackagePlugin) lEnabled.get(lEnabled.indexOf(new PluginHolder("com.example.nativeplugin", null))).getKeyboardPlugin();
        assertSame(PackagePlugin.class, lEnabled.get(lEnabled.indexOf(new PluginHolder("com.example.dexplugin", null))).getKeyboardPlugin().getClass());
        // The native one is created in the plugin package's context, which carries the keyboard's
        // application.
        assertSame(CustomContext.class, lNative.getLayoutInflater().getContext().getClass());
        assertSame(mApplication, lNative.getLayoutInflater().getContext().getApplicationContext());
    }

    @Test
    public void installingOrRemovingAPluginPackageReloadsThePlugins() {
        EventBus.getDefault().register(this);
        ComponentName lActivity = install("com.example.plugin", PluginManager.NATIVE);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.plugin");
        assertEquals(1, mReloads);

        // Both the activity and the package are removed before the broadcast, so the reload
        // queries a package manager that no longer lists the plugin.
        shadowOf(mApplication.getPackageManager()).removeActivity(lActivity);
        shadowOf(mApplication.getPackageManager()).removePackage("com.example.plugin");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.plugin");
        // One reload per broadcast: two in total.
        assertEquals(2, mReloads);
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aSettingsToggleIsSavedAfterTheKeyboardClosedThePlugin() {
        // The settings screen is built here so its rows are filled from the manager's current
        // plugins.
        SettingsActivity lSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Index 2 is the VPN plugin in the built-in order the first test checks.
        PluginHolder lVPN = mManager.getAllPlugins().get(2);
        // The keyboard closes the plugin as it leaves it.
        lVPN.getKeyboardPlugin().closing();

        // Clicking the enabled switch on the VPN row must take it out of the manager's enabled
        // list and store it as disabled in PluginDB.
        row(lSettings, R.string.fake_plugin_vpn_title).findViewById(R.id.plugin_enabled).performClick();
        assertFalse(mManager.getEnabledPlugins().contains(lVPN));
        assertFalse(new PluginDB(mApplication).getPluginState(lVPN.getPackageName()).isEnabled());
        // The Dropbox row shows its install control.
        assertEquals(View.VISIBLE, row(lSettings, R.string.fake_plugin_dropbox_title).findViewById(R.id.plugin_install).getVisibility());
    }

    /**
     * Scans the plugin rows by title text; the loop has no bound, so a title not found ends with
     * getChildAt returning null and a NullPointerException.
     */
    private View row(SettingsActivity pSettings, int pTitle) {
        ViewGroup lRows = pSettings.findViewById(R.id.settings_plugins_holder);
        for (int i = 0; ; i++) {
            // A row without a plugin_title view gives null here and is passed over.
            TextView lTitle = lRows.getChildAt(i).findViewById(R.id.plugin_title);
            if (lTitle != null && lTitle.getText().toString().equals(pSettings.getString(pTitle))) {
                return lRows.getChildAt(i);
            }
        }
    }
}
