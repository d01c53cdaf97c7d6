/*
 * Provides the Material variant of the Latin keyboard plugin. It hands out its own settings
 * screen, inflates the Material keyboard view with the current skin already applied, and builds a
 * LatinKeyboard from a mode-specific XML layout.
 */
package com.bradaza.securekeyboard.keyboards.material;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.keyboards.base.BaseKeyboardView;
import com.bradaza.securekeyboard.keyboards.base.BaseLatinPlugin;
import com.bradaza.securekeyboard.keyboards.latin.LatinKeyboard;
import com.welvofen.kplugins.BasePluginSettings;
import com.welvofen.kplugins.PluginState;

public class MaterialKeyboardPlugin extends BaseLatinPlugin {
    public MaterialKeyboardPlugin(Context pContext, Resources pResources) {
        super(pContext, pResources);
    }

    @Override
    public BasePluginSettings getSettingsView(PluginState pPluginState) {
        return new MaterialSettings(getContext(), this, pPluginState);
    }

    @Override
    protected BaseKeyboardView inflateKeyboardView() {
        // Inflated with no parent. The skin is set before the view is returned, so the view is
        // never handed out unskinned.
        MaterialKeyboardView lMaterialKeyboardView = (MaterialKeyboardView) LayoutInflater.from(getContext()).inflate(R.layout.view_keyboard_material, null);
        lMaterialKeyboardView.setSkin(mCurrentSkin);
        return lMaterialKeyboardView;
    }

    @Override
    protected LatinKeyboard createKeyboard(KEYBOARD_MODE pMode) {
        // Any mode not listed below leaves this null, and null is returned.
        LatinKeyboard lMaterialLatinKeyboard = null;
        switch(pMode){
            case QWERTY:
                lMaterialLatinKeyboard = new LatinKeyboard(getContext(), R.xml.qwerty_material);
                break;
            case SYMBOLS:
                lMaterialLatinKeyboard = new LatinKeyboard(getContext(), R.xml.symbols_material);
                break;
            case SYMBOLS_SHIFTED:
                lMaterialLatinKeyboard = new LatinKeyboard(getContext(), R.xml.symbols_shift_material);
                break;
        }
        return lMaterialLatinKeyboard;
    }
}
