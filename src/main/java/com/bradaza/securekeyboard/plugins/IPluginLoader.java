/*
 * Turns an installed package's ApplicationInfo into a keyboard plugin instance; PluginFactory
 * picks the implementation.
 */
package com.bradaza.securekeyboard.plugins;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.welvofen.kplugins.IKeyboardPlugin;

public interface IPluginLoader {

    IKeyboardPlugin loadPlugin(Context pContext, ApplicationInfo info);

}
