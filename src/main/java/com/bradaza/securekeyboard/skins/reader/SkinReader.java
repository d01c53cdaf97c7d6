/*
 * Parses a compiled XML resource into typed maps keyed by android:name, plus two name lists. read
 * walks every start tag and resolves its android:name and android:value through the SkinReader
 * styleable. readEntry then files the value into the map or list for that tag. Calling read again
 * on the same instance adds to what was collected, and a repeated name in a map keeps the later
 * value. The getters return the live collections held here.
 */
package com.bradaza.securekeyboard.skins.reader;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.bradaza.securekeyboard.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads one skin file of res/xml. Each element gives android:name, a BaseKeyboardSkin PREF_* key
 * or a category title, and the others android:value:
 * {@code <color android:name="bg_color" android:value="#FFECEFF1"/>}, likewise drawable (a
 * resource), dimen, boolean and string; {@code <category android:name="colors"/>} and
 * {@code <disabled android:name="bg_color"/>} (an editing the skin doesn't offer).
 */
public class SkinReader {
    private final Map<String, Integer> mColors = new HashMap<>();
    private final Map<String, Integer> mDrawables = new HashMap<>();
    private final Map<String, Integer> mDimentions = new HashMap<>();
    private final Map<String, Boolean> mBooleans = new HashMap<>();
    private final Map<String, String> mStrings = new HashMap<>();
    private final List<String> mCategories = new ArrayList<>();
    private final List<String> mDisabledEditings = new ArrayList<>();

    public void read(Context pContext, int pXmlRes) {
        Resources lResources = pContext.getResources();
        XmlResourceParser lParser = lResources.getXml(pXmlRes);
        try {
            // Every start tag goes through readEntry, the root included; a tag with no matching
            // case adds nothing.
            for (int lEvent = lParser.next(); lEvent != XmlPullParser.END_DOCUMENT; lEvent = lParser.next()) {
                if (lEvent == XmlPullParser.START_TAG) {
                    // Resolving through Resources means a value given as a resource reference is
                    // read as the referenced value.
                    TypedArray lArray = lResources.obtainAttributes(Xml.asAttributeSet(lParser), R.styleable.SkinReader);
                    readEntry(lParser.getName(), lArray.getString(R.styleable.SkinReader_android_name), lArray);
                    // Recycled once per tag; by then readEntry has stored what it read.
                    lArray.recycle();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Parse and I/O errors become an unchecked exception carrying the resource id.
            throw new IllegalArgumentException("Bad skin file " + pXmlRes, e);
        } finally {
            // Closed on every path, including after the rethrow.
            lParser.close();
        }
    }

    private void readEntry(String pTag, String pName, TypedArray pValues) {
        int lValue = R.styleable.SkinReader_android_value;
        // Missing values fall back to 0 for colour, drawable id and dimension, false for boolean
        // and null for string; unknown tags are ignored.
        switch (pTag) {
            case "color":
                mColors.put(pName, pValues.getColor(lValue, 0));
                break;
            case "drawable":
                mDrawables.put(pName, pValues.getResourceId(lValue, 0));
                break;
            case "dimen":
                // Converted to whole pixels for the current display, so a value stored in dp is
                // already scaled.
                mDimentions.put(pName, pValues.getDimensionPixelSize(lValue, 0));
                break;
            case "boolean":
                mBooleans.put(pName, pValues.getBoolean(lValue, false));
                break;
            case "string":
                mStrings.put(pName, pValues.getString(lValue));
                break;
            case "category":
                // The lists keep document order and also keep duplicates.
                mCategories.add(pName);
                break;
            case "disabled":
                mDisabledEditings.add(pName);
                break;
        }
    }

    public Map<String, Integer> getColors() {
        return mColors;
    }

    public Map<String, Integer> getDrawables() {
        return mDrawables;
    }

    public Map<String, Integer> getDimentions() {
        return mDimentions;
    }

    public Map<String, Boolean> getBooleans() {
        return mBooleans;
    }

    public Map<String, String> getStrings() {
        return mStrings;
    }

    public List<String> getCategories() {
        return mCategories;
    }

    public List<String> getDisabledEditings() {
        return mDisabledEditings;
    }
}
