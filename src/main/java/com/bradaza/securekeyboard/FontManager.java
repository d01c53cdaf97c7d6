/*
 * Loads typefaces from the app's assets and caches them by asset path, so each path is read once
 * and later load calls return the same Typeface; get lazily creates one shared instance.
 */
package com.bradaza.securekeyboard;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {

    private static FontManager instance;

    private final Context mContext;
    private HashMap<String, Typeface> mTypefaceHashMap;

    public FontManager(Context pContext) {
        mContext = pContext.getApplicationContext();
        mTypefaceHashMap = new HashMap<>();

    }

    public static synchronized FontManager get(Context pContext)
    {
        if (instance == null) {
            // Only the first caller's context is used; contexts passed on later calls are ignored.
            instance = new FontManager(pContext);
        }

        return instance;
    }

    public Typeface load(String pName) {
        Typeface lTypeface = mTypefaceHashMap.get(pName);

        if (lTypeface == null) {
            lTypeface = Typeface.createFromAsset(mContext.getAssets(), pName);
            mTypefaceHashMap.put(pName,lTypeface);
        }

        return lTypeface;
    }

}
