/*
 * Contract for a popup shown over keyboard keys: its background read from view attributes, its
 * size worked out per key and per popup keyboard, its layout resource id and its offsets.
 */
package com.bradaza.securekeyboard.keyboards.base;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;

import com.bradaza.securekeyboard.SecureKeyboard;

public interface IPopupDisplay {

  Drawable getBackground();

  void calcSize(SecureKeyboard.Key key);
  
  int getWidth(Keyboard popupKeyboard);

  int getHeight(Keyboard popupKeyboard);

  void readPopupBackground(TypedArray keyboardViewAttrs, int attr);

  int getPopupKeyboardResID();

  int getPopupOffsetX();

  int getPopupOffsetY();

}
