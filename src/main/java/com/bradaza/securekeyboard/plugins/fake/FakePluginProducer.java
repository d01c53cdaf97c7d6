/*
 * Builds PluginHolder entries for plugins described only by this app's resources. Each entry pairs
 * a package name with a FakePlugin that carries an icon, title, description, action label and
 * optional how-to-use intent. get returns a list with a single entry, built by dropbox.
 */
package com.bradaza.securekeyboard.plugins.fake;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.plugins.PluginHolder;

import java.util.ArrayList;
import java.util.List;

public class FakePluginProducer {

    /**
     * A new list is built on every call, so each call also creates new FakePlugin objects and
     * loads their drawables and strings again.
     */
    public static List<PluginHolder> get(Context pContext) {
        List<PluginHolder> lPluginHolders = new ArrayList<>();
        lPluginHolders.add(dropbox(pContext));
        return lPluginHolders;
    }

    /**
     * The action label here is a fixed price string instead of the localized install label the
     * other builders use. With no how-to-use intent, that action shows a toast.
     */
    private static PluginHolder password(Context pContext) {
        // The same string is both the holder key and the package name handed to the settings view.
        String packageName = "com.bradaza.keyboard.plugin.password";
        return new PluginHolder(packageName, new FakePlugin(pContext, pContext.getResources(),
                pContext.getResources().getDrawable(R.drawable.ic_fake_plugin_password_icon),
                pContext.getString(R.string.fake_plugin_password_title),
                pContext.getString(R.string.fake_plugin_password_description),
                packageName, "$0.99", null));
    }

    /**
     * Like vpn and easypay, this uses the shared install label and passes no how-to-use intent.
     */
    private static PluginHolder kaboom(Context pContext) {
        String packageName = "com.bradaza.keyboard.plugin.kaboom";
        return new PluginHolder(packageName, new FakePlugin(pContext, pContext.getResources(),
                pContext.getResources().getDrawable(R.drawable.ic_fake_plugin_kaboom_icon),
                pContext.getString(R.string.fake_plugin_kaboom_title),
                pContext.getString(R.string.fake_plugin_kaboom_description),
                packageName, pContext.getString(R.string.fake_plugin_install),
                null));
    }

    private static PluginHolder vpn(Context pContext) {
        String packageName = "com.bradaza.keyboard.plugin.vpn";
        return new PluginHolder(packageName, new FakePlugin(pContext, pContext.getResources(),
                pContext.getResources().getDrawable(R.drawable.ic_fake_plugin_vpn_icon),
                pContext.getString(R.string.fake_plugin_vpn_title),
                pContext.getString(R.string.fake_plugin_vpn_description),
                packageName, pContext.getString(R.string.fake_plugin_install),
                null));
    }

    private static PluginHolder easypay(Context pContext) {
        String packageName = "com.bradaza.keyboard.plugin.easypay";
        return new PluginHolder(packageName, new FakePlugin(pContext, pContext.getResources(),
                pContext.getResources().getDrawable(R.drawable.ic_fake_plugin_easy_pay_icon),
                pContext.getString(R.string.fake_plugin_easypay_title),
                pContext.getString(R.string.fake_plugin_easypay_description),
                packageName, pContext.getString(R.string.fake_plugin_install),
                null));
    }

    /**
     * The only builder with a how-to-use intent: an ACTION_VIEW intent on the market details URI
     * for the same package id, so that action starts an activity instead of showing a toast.
     */
    private static PluginHolder dropbox(Context pContext) {
        String packageName = "com.bradaza.dropbox";
        return new PluginHolder(packageName, new FakePlugin(pContext, pContext.getResources(),
                pContext.getResources().getDrawable(R.drawable.ic_fake_plugin_dropbox_icon),
                pContext.getString(R.string.fake_plugin_dropbox_title),
                pContext.getString(R.string.fake_plugin_dropbox_description),
                packageName, pContext.getString(R.string.fake_plugin_install),
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bradaza.dropbox"))));
    }
}
