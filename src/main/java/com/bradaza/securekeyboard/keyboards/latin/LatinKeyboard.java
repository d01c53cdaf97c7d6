/*
 * A Latin keyboard built from an XML layout that remembers its enter, space and language-switch
 * keys as they are created, so later calls can change them. createKeyFromXml is called while the
 * parent parses the layout, so those fields are set during construction and stay null if the
 * layout has no such key. setImeOptions and setSpaceIcon change the saved keys' icons, and every
 * key is a LatinKey with a shifted hit test.
 */
package com.bradaza.securekeyboard.keyboards.latin;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.SecureKeyboard;
import com.bradaza.securekeyboard.keyboards.base.BaseKeyboardView;
import com.welvofen.kplugins.IKeyboard;

public class LatinKeyboard extends SecureKeyboard implements IKeyboard {
    @SuppressWarnings("unused")
    private static final String LOG_TAG = LatinKeyboard.class.getSimpleName();
    private SecureKeyboard.Key mEnterKey;
    private SecureKeyboard.Key mSpaceKey;
    private SecureKeyboard.Key mLanguageSwitchKey;

    public LatinKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    public LatinKeyboard(Context context, int layoutTemplateResId,
                         CharSequence characters, int columns, int horizontalPadding) {
        super(context, layoutTemplateResId, characters, columns, horizontalPadding);
    }


    @Override
    protected SecureKeyboard.Key createKeyFromXml(Resources res, SecureKeyboard.Row parent, int x, int y,
                                       XmlResourceParser parser) {
        final SecureKeyboard.Key key = new LatinKeyboard.LatinKey(res, parent, x, y, parser);
        // Only the first code decides a key's role, and keys with no codes are created but not
        // remembered. If a layout has two space keys, the last one parsed is kept.
        if (key.codes != null && key.codes.length > 0) {
            if (key.codes[0] == '\n') {
                mEnterKey = key;
            } else if (key.codes[0] == ' ') {
                mSpaceKey = key;
            } else if (key.codes[0] == BaseKeyboardView.KEYCODE_LANGUAGE_SWITCH){
                // language switch key code
                mLanguageSwitchKey = key;
            }
        }

        return key;
    }


    @Override
    public void setLanguageSwitchKeyVisibility(boolean visible) {

    }
    /**
     * Overriding setImeOptions to customise ENTER button.
     * @param res Resources to be used to get drawables etc.
     * @param options Options supplied in EditorInfo - we are interested in the IME_MASK_ACTION part.
     */
    @Override
    public void setImeOptions(Resources res, int options) {
        // Layouts with no '\n' key have nothing to customise.
        if (mEnterKey == null) {
            return;
        }

        Drawable returnDrawable = res.getDrawable(R.drawable.ic_return_icon);
        // The mask also keeps IME_FLAG_NO_ENTER_ACTION, so a field with that flag set matches no
        // action case and lands in default. In every branch the enter key gets the return drawable
        // and loses its preview icon.
        switch (options&(EditorInfo.IME_MASK_ACTION|EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = returnDrawable;
                break;
            case EditorInfo.IME_ACTION_NEXT:
                mEnterKey.icon = returnDrawable;
                mEnterKey.iconPreview = null;
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = returnDrawable;
                break;
            case EditorInfo.IME_ACTION_SEND:
                mEnterKey.iconPreview = null;
                mEnterKey.icon = returnDrawable;
                break;
            default:
                mEnterKey.icon = returnDrawable;
                mEnterKey.iconPreview = null;
                break;
        }
    }

    void setSpaceIcon(Drawable icon) {
        // Does nothing when the layout has no space key.
        if (mSpaceKey != null) {
            mSpaceKey.icon = icon;
        }
    }

    public SecureKeyboard.Key getSpaceKey() {
        return mSpaceKey;
    }


    public SecureKeyboard.Key getLanguageSwitchKey() {
        return mLanguageSwitchKey;
    }

    static class LatinKey extends SecureKeyboard.Key {

        public LatinKey(Resources res, SecureKeyboard.Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);
        }

        /**
         * Overriding this method so that we can reduce the target area for certain keys.
         */
        @Override
        public boolean isInside(int x, int y) {
            // For keys with no codes, or whose first code is KEYCODE_CANCEL, the parent's test is
            // given y minus 10, so a touch at y 105 is checked as 95.
            return super.isInside(x, codes == null || codes[0] == Keyboard.KEYCODE_CANCEL ? y - 10 : y);
        }
    }
}
