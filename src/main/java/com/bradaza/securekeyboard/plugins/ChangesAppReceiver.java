/*
 * Listens for package install and removal broadcasts and, when the package is a keyboard plugin,
 * has PluginManager reload its plugins.
 */
package com.bradaza.securekeyboard.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChangesAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getData()==null) return;

        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()) || Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // For a data URI of the form package:<name>, the scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            if(PluginManager.with(context).isPluginPackage(packageName)) {
                PluginManager.with(context).pluginPackagesChanged();
            }
        }
    }

}
