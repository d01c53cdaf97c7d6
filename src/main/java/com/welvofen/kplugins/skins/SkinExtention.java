/*
 * Holds named color ints. setColor returns this for chaining, and getColor throws
 * NullPointerException when unboxing a missing key.
 */
package com.welvofen.kplugins.skins;

import java.util.HashMap;

public class SkinExtention {

    private HashMap<String, Integer> mColorValues;

    public SkinExtention() {
        mColorValues = new HashMap<String, Integer>();
    }

    public int getColor(String pKey) {
        return mColorValues.get(pKey);
    }

    public SkinExtention setColor(String pKey, int pColor) {
        mColorValues.put(pKey, pColor);
        return this;
    }
}
