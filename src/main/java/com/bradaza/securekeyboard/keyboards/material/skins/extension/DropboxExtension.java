/*
 * Defines one skin extension, under the key EXTENTION_KEY, that holds six named colors, plus three
 * ready-made palettes: dark, light and dark blue. Each palette is built by chaining setColor calls
 * on a fresh instance when the class initializes. Every palette sets the same six keys, so a
 * lookup of any key below finds a value in each of the three.
 */
package com.bradaza.securekeyboard.keyboards.material.skins.extension;

import android.graphics.Color;

import com.welvofen.kplugins.skins.SkinExtention;

public class DropboxExtension extends SkinExtention {

    /**
     * Identifier of the extension as a whole; the six KEY_ constants that follow are the color
     * keys inside it.
     */
    public static final String EXTENTION_KEY = "dropbox_plugin";
    public static final String KEY_BG_COLOR = "dropbox_bg_color";
    public static final String KEY_ICON_TINT_COLOR = "dropbox_icon_tint_color";
    public static final String KEY_TEXT_COLOR = "dropbox_text_color";
    public static final String KEY_TEXT_HIGHLIGHT_COLOR = "dropbox_text_highlight_color";
    public static final String KEY_TEXT_SMALL_COLOR = "dropbox_text_small_color";
    public static final String KEY_ITEM_SELECTED_COLOR = "dropbox_item_selected_color";

    /**
     * setColor is chained and typed as the superclass, so the palettes are declared as
     * SkinExtention; the selected-item color here is fully transparent.
     */
    public static final SkinExtention EXT_DARK = new DropboxExtension()
            .setColor(KEY_BG_COLOR, Color.parseColor("#474747"))
            .setColor(KEY_ICON_TINT_COLOR, Color.parseColor("#9E9E9E"))
            .setColor(KEY_TEXT_COLOR, Color.parseColor("#FFFFFF"))
            .setColor(KEY_TEXT_HIGHLIGHT_COLOR, Color.parseColor("#418BD0"))
            .setColor(KEY_TEXT_SMALL_COLOR, Color.parseColor("#A8A8AC"))
            .setColor(KEY_ITEM_SELECTED_COLOR, Color.TRANSPARENT);

    public static final SkinExtention EXT_LIGHT = new DropboxExtension()
            .setColor(KEY_BG_COLOR, Color.parseColor("#F0F0F2"))
            .setColor(KEY_ICON_TINT_COLOR, Color.parseColor("#9E9E9E"))
            .setColor(KEY_TEXT_COLOR, Color.parseColor("#5A5A5A"))
            .setColor(KEY_TEXT_HIGHLIGHT_COLOR, Color.parseColor("#418BD0"))
            .setColor(KEY_TEXT_SMALL_COLOR, Color.parseColor("#A8A8AC"))
            .setColor(KEY_ITEM_SELECTED_COLOR, Color.parseColor("#FFFFFF"));

    /**
     * Color.parseColor reads an eight-digit value alpha first, so #19FFFFFF is white with a small
     * alpha laid over the dark blue background.
     */
    public static final SkinExtention EXT_DARK_BLUE = new DropboxExtension()
            .setColor(KEY_BG_COLOR, Color.parseColor("#070D22"))
            .setColor(KEY_ICON_TINT_COLOR, Color.parseColor("#9E9E9E"))
            .setColor(KEY_TEXT_COLOR, Color.parseColor("#FFFFFF"))
            .setColor(KEY_TEXT_HIGHLIGHT_COLOR, Color.parseColor("#418BD0"))
            .setColor(KEY_TEXT_SMALL_COLOR, Color.parseColor("#A8A8AC"))
            .setColor(KEY_ITEM_SELECTED_COLOR, Color.parseColor("#19FFFFFF"));
}
