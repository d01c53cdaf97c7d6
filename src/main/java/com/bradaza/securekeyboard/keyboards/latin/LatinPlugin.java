/*
 * Supplies the Latin plugin's view and keyboards. inflateKeyboardView creates the view from its
 * layout and applies the current skin, and createKeyboard builds a LatinKeyboard from the XML
 * layout that matches each mode.
 */
package com.bradaza.securekeyboard.keyboards.latin;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.keyboards.base.BaseKeyboardView;
import com.bradaza.securekeyboard.keyboards.base.BaseLatinPlugin;

public class LatinPlugin extends BaseLatinPlugin {

    public LatinPlugin(Context pContext, Resources pResources) {
        super(pContext, pResources);
    }

    @Override
    protected BaseKeyboardView inflateKeyboardView() {
        // The view is inflated with no parent, so the caller places it.
        BaseKeyboardView lKeyboardView = (BaseKeyboardView) LayoutInflater.from(getContext()).inflate(R.layout.view_latin_keyboard, null);
        lKeyboardView.setSkin(mCurrentSkin);
        return lKeyboardView;
    }

    @Override
    protected LatinKeyboard createKeyboard(KEYBOARD_MODE pMode) {
        // Modes other than QWERTY, SYMBOLS and SYMBOLS_SHIFTED leave this null, and null is
        // returned.
        LatinKeyboard latinKeyboard = null;
        switch (pMode){
            case QWERTY:
                latinKeyboard = new LatinKeyboard(getContext(), R.xml.qwerty);
                break;
            case SYMBOLS:
                latinKeyboard = new LatinKeyboard(getContext(), R.xml.symbols);
                break;
            case SYMBOLS_SHIFTED:
                latinKeyboard = new LatinKeyboard(getContext(), R.xml.symbols_shift);
                break;
        }
        return latinKeyboard;
    }
}
