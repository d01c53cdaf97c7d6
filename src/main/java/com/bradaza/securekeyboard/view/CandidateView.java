/*
 * A horizontal LinearLayout that fill rebuilds from scratch whenever the suggestions, the
 * preferred word or the skin change. fill adds one equally weighted TextView per stored
 * suggestion, then the "more" item. So child i is suggestion i, and the last child is always
 * "more". onClick maps a tapped child back through that order: indexes below the suggestion count
 * go to ServiceProxy.pickSuggestionManually, the rest to the listener.
 */
package com.bradaza.securekeyboard.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradaza.securekeyboard.R;
import com.welvofen.kplugins.ServiceProxy;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of up to six suggestions, the preferred one in bold, and a "more" item at the end. A tap
 * on suggestion i asks the service to pick it; "more" goes to the listener.
 */
public class CandidateView extends LinearLayout implements View.OnClickListener {
    private static final int MAX_SUGGESTIONS = 6;

    public interface CandidateViewListener {
        void onMoreClick();
    }

    /**
     * Holds at most MAX_SUGGESTIONS entries; getSuggestions returns this live list.
     */
    private final List<CharSequence> mSuggestions = new ArrayList<>();
    private CharSequence mPreferredWord;
    private CandidateViewListener mCandidateViewListener;
    private ServiceProxy mService;
    private BaseKeyboardSkin mSkin;

    public CandidateView(Context pContext, AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
        setOrientation(HORIZONTAL);
        // Run in the constructor so the "more" item shows before any suggestions arrive.
        fill();
    }

    public void setCandidateViewListener(CandidateViewListener pCandidateViewListener) {
        mCandidateViewListener = pCandidateViewListener;
    }

    public void setService(ServiceProxy pService) {
        mService = pService;
    }

    public void setSkin(BaseKeyboardSkin pSkin) {
        mSkin = pSkin;
        fill();
    }

    public void setSuggestions(List<CharSequence> pSuggestions, boolean pPredictionAvailable, boolean pTypedWordValid, CharSequence pPreferredWord) {
        mSuggestions.clear();
        if (pSuggestions != null) {
            // Ten incoming suggestions keep the first six; a null list leaves the row with just
            // "more".
            mSuggestions.addAll(pSuggestions.subList(0, Math.min(MAX_SUGGESTIONS, pSuggestions.size())));
        }
        mPreferredWord = pPreferredWord;
        fill();
    }

    public void clear() {
        mSuggestions.clear();
        fill();
    }

    public List<CharSequence> getSuggestions() {
        return mSuggestions;
    }

    private void fill() {
        removeAllViews();
        for (CharSequence lSuggestion : mSuggestions) {
            // TextUtils.equals compares contents, so a suggestion with the preferred word's text
            // is bold even when it is a different object.
            addItem(lSuggestion).setTypeface(TextUtils.equals(lSuggestion, mPreferredWord) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        addItem(getContext().getString(R.string.candidates_more));
    }

    private TextView addItem(CharSequence pText) {
        TextView lItem = new TextView(getContext());
        lItem.setText(pText);
        lItem.setGravity(Gravity.CENTER);
        lItem.setSingleLine(true);
        // The dimension is already in pixels, so it is set with COMPLEX_UNIT_PX to avoid scaling
        // it twice.
        lItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.candidate_text_size));
        if (mSkin != null) {
            // Without a skin, the default text colour stays.
            lItem.setTextColor(mSkin.getToolbarIconTintColor());
        }
        lItem.setOnClickListener(this);
        // Width 0 with weight 1 shares the row equally: six suggestions plus "more" get a seventh
        // each.
        addView(lItem, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return lItem;
    }

    @Override
    public void onClick(View pView) {
        // The child index equals the list index because fill adds the suggestions first, in order.
        int lIndex = indexOfChild(pView);
        if (lIndex < mSuggestions.size()) {
            if (mService != null) {
                mService.pickSuggestionManually(lIndex);
            }
        } else if (mCandidateViewListener != null) {
            mCandidateViewListener.onMoreClick();
        }
    }
}
