/*
 * Keyboard view that supplies its base class with a popup display. That display sizes the popup
 * keyboard as its own size plus the background's padding, and places it one key height up.
 * readPopupBackground must run first, because it creates the padding rect and stores the
 * background. calcSize must follow, because it fills that rect and the key height before the
 * width, height and offset getters read them.
 */
package com.bradaza.securekeyboard.keyboards.material;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.SecureKeyboard;
import com.bradaza.securekeyboard.keyboards.base.BaseKeyboardView;
import com.bradaza.securekeyboard.keyboards.base.IPopupDisplay;

public class MaterialKeyboardView extends BaseKeyboardView {
    public MaterialKeyboardView(Context context) {
        super(context);
    }

    public MaterialKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set by readPopupBackground on any display this view returns.
     */
    public Drawable mPopupBackground;

    @Override
    protected IPopupDisplay getPopupDisplay() {
        // Each call builds a new object with its own padding rect and key height.
        return new IPopupDisplay() {

            public Rect mPaddings;
            public int mKeyHeight;
            @Override
            public void readPopupBackground(TypedArray a, int attr) {
                mPopupBackground = a.getDrawable(attr);
                mPaddings = new Rect();
            }

            @Override
            public void calcSize(SecureKeyboard.Key pKey) {
                // Fills mPaddings from the background; padding of 8 on the left and right with a
                // minimum width of 300 gives getWidth 316.
                mPopupBackground.getPadding(mPaddings);
                mKeyHeight = pKey.height;
            }

            @Override
            public int getWidth(Keyboard pPopupKeyboard) {
                return pPopupKeyboard.getMinWidth()+mPaddings.left+mPaddings.right;
            }

            @Override
            public int getHeight(Keyboard pPopupKeyboard) {
                return pPopupKeyboard.getHeight()+mPaddings.top+mPaddings.bottom;
            }

            @Override
            public Drawable getBackground() {
                return mPopupBackground;
            }

            @Override
            public int getPopupOffsetX() {
                return 0;
            }

            @Override
            public int getPopupOffsetY() {
                // Moves the popup up by one key height, for example -120 for a 120 px key.
                return -mKeyHeight;
            }

            @Override
            public int getPopupKeyboardResID() {
                return R.layout.popup_keyboard_view_material;
            }
        };
    }

}
