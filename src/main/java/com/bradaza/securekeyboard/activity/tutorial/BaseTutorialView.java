/*
 * Renders each tutorial step as a single TextView text built from several string resources, with
 * each fragment in its own typeface loaded from assets. Every constructor runs init() and then
 * setupText(). A subclass's init() must therefore inflate its layout, bind its views and fill
 * mSteps before setupText() walks that list. TutorialStep pairs one TextView with parallel arrays
 * of text and font resource ids. Listener lets a page ask its host to close the tutorial.
 */
package com.bradaza.securekeyboard.activity.tutorial;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class BaseTutorialView extends FrameLayout {

  /**
   * Null until setListener is called, so callers check it before use.
   */
  protected Listener mListener;

  public void setListener(Listener pListener) {
    mListener = pListener;
  }

  /**
   * Has no initializer, so a value assigned by init() during the super constructor call is not
   * overwritten afterwards. It must be non-null before setupText() runs, or the loop there throws.
   */
  List<TutorialStep> mSteps;

  public BaseTutorialView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
    setupText();
  }

  /**
   * Runs from the base constructor before any subclass constructor body, so a subclass field
   * initializer would later overwrite anything this hook sets.
   */
  protected void init() {

  }

  public String getTitle(){
    return "";
  }

  public BaseTutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
    setupText();
  }

  public BaseTutorialView(Context context) {
    super(context);
    init();
    setupText();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public BaseTutorialView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
    setupText();
  }

  /**
   * For each step, appends one styled fragment per font entry, each followed by a space, so
   * fragments "A" and "B" become "A B " with A in the first font and B in the second. The loop
   * runs mFonts.length times, so mResources needs at least that many entries.
   */
  protected void setupText() {
    for (TutorialStep lStep : mSteps) {
      SpannableStringBuilder lSpannableStringBuilder = new SpannableStringBuilder();

      for (int i = 0; i < lStep.mFonts.length; i++) {
        // Each font entry is a string resource holding an asset path for TypefaceUtils.load.
        CalligraphyTypefaceSpan calligraphyTypefaceSpan = new CalligraphyTypefaceSpan(TypefaceUtils.load(getContext().getAssets(), getContext().getString(lStep.mFonts[i])));
        String data = getContext().getString(lStep.mResources[i]);
        SpannableString lSpannableString = new SpannableString(data);
        // INCLUSIVE_EXCLUSIVE: text inserted at the start of a fragment takes its typeface, text
        // inserted at its end does not.
        lSpannableString.setSpan(calligraphyTypefaceSpan, 0, data.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        lSpannableStringBuilder.append(lSpannableString);
        lSpannableStringBuilder.append(" ");
      }

      lStep.mText.setText(lSpannableStringBuilder);
    }
  }

  /**
   * Inner, non-static class, so instances are created inside a BaseTutorialView, as the
   * subclasses' init() methods do. The arrays are kept as passed in.
   */
  class TutorialStep {
    private TextView mText;
    private int[] mResources;
    private int[] mFonts;

    TutorialStep(TextView pText, int[] pResources, int[] pFonts) {
      mText = pText;
      mResources = pResources;
      mFonts = pFonts;
    }
  }

  /**
   * TutorialActivity satisfies finish() with its inherited Activity.finish().
   */
  public interface Listener {
    void finish();
  }
}
