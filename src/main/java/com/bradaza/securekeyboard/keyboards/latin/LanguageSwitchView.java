/*
 * Shows the current input language in the centre, with its list neighbours to the right and left,
 * and lets the user drag the row sideways to pick one. setLanguages and setCurrentLanguage must be
 * called before the view is measured, because onMeasure and onLayout both work out the neighbours
 * from them. handleMove scrolls the content horizontally, and getSelectedLanguage turns the scroll
 * offset into a choice. The list wraps, so the first language's previous neighbour is the last
 * one.
 */
package com.bradaza.securekeyboard.keyboards.latin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welvofen.kplugins.language.Language;

import java.util.List;

public class LanguageSwitchView extends FrameLayout {

    private TextView mPrevLanguageView;
    private Language mPrevLanguage;
    private Language mNextLanguage;
    private TextView mNextLanguageView;
    private TextView mCurrentLanguageView;



    private List<Language> mLanguages;
    private Language mCurrentLanguage;

    public LanguageSwitchView(Context context) {
        super(context);

        mCurrentLanguageView = new TextView(context);
        mCurrentLanguageView.setTextColor(Color.BLACK);
        mCurrentLanguageView.setSingleLine(true);

        mPrevLanguageView = new TextView(context);
        mPrevLanguageView.setSingleLine(true);
        mPrevLanguageView.setTextColor(Color.BLACK);

        mNextLanguageView = new TextView(context);
        mNextLanguageView.setTextColor(Color.BLACK);
        mNextLanguageView.setSingleLine(true);

        setScrollContainer(true);

        // Added once, so that onMeasure measures them and layout only places them.
        addView(mCurrentLanguageView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(mNextLanguageView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(mPrevLanguageView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setLanguages(List<Language> pLanguages) {
        mLanguages = pLanguages;
    }

    public void setCurrentLanguage(Language pCurrentLanguage) {
        mCurrentLanguage = pCurrentLanguage;
    }

    public Language getSelectedLanguage() {
        int scrollX = getScrollX();
        // Scrolling past a third of the width in either direction selects a neighbour. At width
        // 300, scrollX 120 gives the next language, -120 gives the previous one, and 80 keeps the
        // current one.
        return scrollX > getMeasuredWidth()/3 ? mNextLanguage : scrollX < -getMeasuredWidth()/3 ? mPrevLanguage : mCurrentLanguage;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Refreshes the neighbours in case the current language changed since the view was
        // measured.
        fillLanguages();

        int width = right - left;
        int height = bottom - top;

        layoutView(mCurrentLanguageView, 0, height, width);
        // Next is centred on the right edge and previous on the left, half a width from the
        // centre, so both start half outside the view and scrolling brings them in.
        layoutView(mNextLanguageView, width / 2, height, width);
        layoutView(mPrevLanguageView, -width / 2, height, width);
    }

    private void layoutView(View pView, int pOffset, int pHeight, int pWidth) {
        // Centres the view on pWidth/2 + pOffset. At width 300 and offset 150, a label 60 pixels
        // wide spans x 270 to 330.
        pView.layout(pWidth/2 + pOffset - pView.getMeasuredWidth() / 2,
                        pHeight/2 - pView.getMeasuredHeight() / 2,
                        pWidth/2 + pOffset + pView.getMeasuredWidth() /2,
                        pHeight/2 + pView.getMeasuredHeight() / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The texts are set before measuring, so the labels' wrap-content sizes fit the names
        // shown.
        fillLanguages();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void fillLanguages() {
        // If the current language is not in the list, indexOf gives -1, so previous becomes the
        // last language and next the first.
        int currentLanguageIndex = mLanguages.indexOf(mCurrentLanguage);

        // For example, with [en, de, fr], current en gives previous fr and next de, and current fr
        // gives previous de and next en.
        int prevLanguageIndex = currentLanguageIndex - 1;
        int nextLanguageIndex = currentLanguageIndex + 1;

        if(prevLanguageIndex < 0) prevLanguageIndex = mLanguages.size() - 1;
        if(nextLanguageIndex > mLanguages.size() -1) nextLanguageIndex = 0;

        mPrevLanguage = mLanguages.get(prevLanguageIndex);
        mNextLanguage = mLanguages.get(nextLanguageIndex);

        mCurrentLanguageView.setText(mCurrentLanguage.getTitle());
        mPrevLanguageView.setText(mPrevLanguage.getTitle());
        mNextLanguageView.setText(mNextLanguage.getTitle());
    }

    public void handleMove(int pDiffX, int pDiffY) {
        // Only the horizontal offset moves; pDiffY is ignored.
        scrollBy(pDiffX, 0);
    }
}
