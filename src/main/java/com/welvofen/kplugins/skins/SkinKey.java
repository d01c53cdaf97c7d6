/*
 * Describes one key to a skin: position, size, codes, labels, current drawable state and icon.
 */
package com.welvofen.kplugins.skins;

import android.graphics.drawable.Drawable;

public interface SkinKey {
    int getWidth();

    int getHeight();

    int getX();

    int getY();

    int getCode();


    String getHintLabel();

    int getPrimaryCode(boolean pIsShifted, boolean pIsCapsLock);

    String getCaseLabel();

    int[] getCurrentDrawableState();


    Drawable getIcon();
}
