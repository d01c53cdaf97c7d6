/*
 * Pairs a display title with a Locale. Both equals and hashCode use both fields, and a null field
 * matches only another null.
 */
package com.welvofen.kplugins.language;

import java.util.Locale;

public class Language {

    private String mTitle;
    private Locale mLocale;

    public Language(String pTitle, Locale pLocale) {
        this.mTitle = pTitle;
        this.mLocale = pLocale;
    }

    public String getTitle() {
        return mTitle;
    }

    public Locale getLocale() {
        return mLocale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Language language = (Language) o;

        // The title is compared first, so a title mismatch returns false without looking at the
        // locale.
        if (mTitle != null ? !mTitle.equals(language.mTitle) : language.mTitle != null) return false;
        return mLocale != null ? mLocale.equals(language.mLocale) : language.mLocale == null;

    }

    @Override
    public int hashCode() {
        // Null fields add 0, so a Language with both fields null hashes to 0.
        int result = mTitle != null ? mTitle.hashCode() : 0;
        result = 31 * result + (mLocale != null ? mLocale.hashCode() : 0);
        return result;
    }
}
