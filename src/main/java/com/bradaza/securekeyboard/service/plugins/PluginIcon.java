/*
 * Pairs a plugin with the image view that shows its toolbar icon, so the icon can be tinted and
 * enabled again later.
 */
package com.bradaza.securekeyboard.service.plugins;

import android.widget.ImageView;

import com.bradaza.securekeyboard.plugins.PluginHolder;

public class PluginIcon {
    final PluginHolder mKeyboardPlugin;
    final ImageView mImage;

    PluginIcon(PluginHolder pKeyboardPlugin, ImageView pImage){
        this.mKeyboardPlugin = pKeyboardPlugin;
        this.mImage = pImage;
    }
}
