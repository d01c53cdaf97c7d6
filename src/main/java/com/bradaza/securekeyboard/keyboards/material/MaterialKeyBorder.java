/*
 * Defines a class whose constructor takes a Context and keeps nothing.
 */
package com.bradaza.securekeyboard.keyboards.material;

import android.content.Context;

public class MaterialKeyBorder {
    public MaterialKeyBorder(Context pContext) {
    }
}
