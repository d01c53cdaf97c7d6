/*
 * Names a skin category by its title, with six shared constants for the built-in ones. equals
 * ignores case and also matches a plain String, and hashCode lowercases in Locale.ROOT so
 * categories that compare equal hash alike. A Parcel carries only the title.
 */
package com.welvofen.kplugins.skins;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class SkinCategory implements Parcelable {
    public static final SkinCategory CATEGORY_ANIMALS = new SkinCategory("animals");
    public static final SkinCategory CATEGORY_COLORS = new SkinCategory("colors");
    public static final SkinCategory CATEGORY_SIMPSONS = new SkinCategory("simsons");
    public static final SkinCategory CATEGORY_FLOWERS = new SkinCategory("flowers");
    public static final SkinCategory CATEGORY_IMAGES = new SkinCategory("images");
    public static final SkinCategory CATEGORY_CUSTOM = new SkinCategory("custom");

    public String mTitle;


    public String getTitle() {
        return mTitle;
    }

    public SkinCategory(String pTitle) {

        mTitle = pTitle;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SkinCategory) {
            SkinCategory lSkinCategory = (SkinCategory) o;
            // Throws NullPointerException if the other category's title is null. Example:
            // CATEGORY_COLORS equals a category titled "COLORS".
            return lSkinCategory.getTitle().equalsIgnoreCase(getTitle());
        }else if(o instanceof String) {
            String lTitle = (String) o;
            // Only holds with the category on the left: String.equals never returns true for a
            // SkinCategory.
            return lTitle.equalsIgnoreCase(getTitle());
        }
        // Any other type falls back to identity comparison.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Case-folded, as equals compares titles.
        return mTitle.toLowerCase(Locale.ROOT).hashCode();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mTitle);
    }

    protected SkinCategory(Parcel in) {
        // Reads the single string that writeToParcel wrote, so both must stay in step.
        this.mTitle = in.readString();
    }

    public static final Creator<SkinCategory> CREATOR = new Creator<SkinCategory>() {
        @Override
        public SkinCategory createFromParcel(Parcel source) {
            return new SkinCategory(source);
        }

        @Override
        public SkinCategory[] newArray(int size) {
            return new SkinCategory[size];
        }
    };
}
