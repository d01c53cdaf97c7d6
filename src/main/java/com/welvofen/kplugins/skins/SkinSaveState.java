/*
 * Serializable snapshot of the five skin maps that BaseKeyboardSkin writes to a Bundle under
 * "extra_save" and reads back in load. The five-map constructor copies each argument into new
 * maps, so later changes to the skin leave the snapshot as it was. The getters hand out the
 * snapshot's own maps, not copies.
 */
package com.welvofen.kplugins.skins;

import java.io.Serializable;
import java.util.HashMap;

public class SkinSaveState implements Serializable {
    protected final HashMap<String,Boolean> mDefaultBooleans;
    protected final HashMap<String,Integer> mDefaultDimentions;
    protected final HashMap<String, String> mDefaultStrings;
    protected final HashMap<String, Integer> mDefaultDrawables;
    public final HashMap<String, Integer> mDefaultColors;

    /**
     * Empty maps; the copying constructor calls this first so every field exists before putAll.
     */
    public SkinSaveState() {
        mDefaultBooleans = new HashMap<String, Boolean>();
        mDefaultDimentions = new HashMap<String, Integer>();
        mDefaultStrings = new HashMap<String, String>();
        mDefaultDrawables = new HashMap<String, Integer>();
        mDefaultColors = new HashMap<String, Integer>();
    }

    /**
     * Parameter order differs from field order: booleans, colors, dimensions, drawables, strings.
     */
    public SkinSaveState(HashMap<String,Boolean>pDefaultBooleans, HashMap<String, Integer> pDefaultColors, HashMap<String, Integer> pDefaultDimentions, HashMap<String, Integer> pDefaultDrawables, HashMap<String, String> pDefaultStrings) {
        this();
        this.mDefaultBooleans.putAll(pDefaultBooleans);
        this.mDefaultColors.putAll(pDefaultColors);
        this.mDefaultDimentions.putAll(pDefaultDimentions);
        this.mDefaultDrawables.putAll(pDefaultDrawables);
        this.mDefaultStrings.putAll(pDefaultStrings);
    }


    public HashMap<String,Integer> getDefaultColors() {
        return mDefaultColors;
    }

    public HashMap<String, Integer> getDefaultDrawables() {
        return mDefaultDrawables;
    }

    public HashMap<String, String> getDefaultStrings() {
        return mDefaultStrings;
    }

    public HashMap<String, Integer> getDefaultDimentions() {
        return mDefaultDimentions;
    }

    public HashMap<String, Boolean> getDefaultBooleans() {
        return mDefaultBooleans;
    }
}
