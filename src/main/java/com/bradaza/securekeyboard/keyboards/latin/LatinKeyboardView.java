/*
 * A Latin keyboard view whose key popups use a stretchable background image fitted to the pressed
 * key. getPopupDisplay supplies the popup's background, size and offset. readPopupBackground must
 * run first to load the image, then calcSize stretches it for a key and reads its padding, and
 * only after that are getWidth and getHeight valid. The background is stored on the view, so every
 * popup display it returns shares one image.
 */
package com.bradaza.securekeyboard.keyboards.latin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.SecureKeyboard;
import com.bradaza.securekeyboard.keyboards.base.BaseKeyboardView;
import com.bradaza.securekeyboard.keyboards.base.IPopupDisplay;
import com.welvofen.enhanced9patch.Enhanced9Patch;

public class LatinKeyboardView extends BaseKeyboardView {

    private Enhanced9Patch mPopupBackground;

    public LatinKeyboardView(Context context) {
        super(context);
    }

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected IPopupDisplay getPopupDisplay() {
        return new IPopupDisplay() {

            private Rect mPaddings;

            @Override
            public void readPopupBackground(TypedArray pArray, int pAttr) {
                // Decodes the resource named by the attribute into a bitmap, which Enhanced9Patch
                // wraps.
                mPopupBackground = new Enhanced9Patch(
                    BitmapFactory.decodeResource(getResources(), pArray.getResourceId(pAttr, 0)))
                ;
            }

            @Override
            public void calcSize(SecureKeyboard.Key pKey) {

                mPopupBackground.setMainStretchWidthIndex(1);
                mPopupBackground.setMainStretchHeightIndex(1);

                int spaceWidth = mPopupBackground.getWidthSpaces(3).width();
                int regionWidth = mPopupBackground.getWidthRegion(3).width();

                // Grows width region 3 by however much the key is wider than width space 3, or
                // shrinks it if the key is narrower. With a key 80 wide, space 60 and region 50,
                // the region becomes 70.
                int widthDiff = pKey.width - spaceWidth;

                mPopupBackground.stretchWidthRegionTo(3, regionWidth + widthDiff);

                // The padding is read after stretching, so it reflects the resized image.
                mPaddings = new Rect();
                mPopupBackground.getPadding(mPaddings);
            }

            @Override
            public int getWidth(Keyboard pPopupKeyboard) {
                // The popup is as wide as the popup keyboard's minimum width plus the background's
                // left and right padding.
                return pPopupKeyboard.getMinWidth() + mPaddings.left + mPaddings.right;
            }

            @Override
            public int getHeight(Keyboard pPopupKeyboard) {
                // The height adds the span of height space 1 to the popup keyboard's own height.
                return pPopupKeyboard.getHeight() + mPopupBackground.getHeightSpaces(1).width();
            }

            @Override
            public Drawable getBackground() {
                return mPopupBackground;
            }

            @Override
            public int getPopupOffsetX() {
                // The horizontal shift is the gap between the ends of width spaces 4 and 3.
                return mPopupBackground.getWidthSpaces(4).end - mPopupBackground.getWidthSpaces(3).end;
            }

            @Override
            public int getPopupOffsetY() {
                return 0;
            }

            @Override
            public int getPopupKeyboardResID() {
                return R.layout.popup_keyboard_view;
            }
        };
    }
}
