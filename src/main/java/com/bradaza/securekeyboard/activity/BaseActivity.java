package com.bradaza.securekeyboard.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Base activity for setting proper font for material theme AppcompatActions
 */
public class BaseActivity extends AppCompatActivity {

    /*
     * updating default font for activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy then applies its default font to every view this activity and its subclasses
        // inflate.
        super.attachBaseContext(
                CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Getting string with font type
     * @param text Text for changing font
     * @param font Asset path of the font
     * @return SpannableString
     */
    public SpannableString getFontableString(String text, String font) {

        SpannableString spannableString = new SpannableString(text);
        CalligraphyTypefaceSpan typefaceSpan = new CalligraphyTypefaceSpan(
                TypefaceUtils.load(getAssets(), font));
        // The span covers the whole text; text inserted at the start takes the font, text appended
        // at the end does not.
        spannableString.setSpan(typefaceSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
