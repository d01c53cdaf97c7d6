/*
 * Wires a SeekBar to a HintHelper. The bar's own change listener forwards each progress to the
 * helper, which calls back getText for the hint text. Touch start and stop go straight to the
 * optional OnSeekBarHintProgressChangeListener. One listener call both tells the listener of the
 * change and supplies the text, so getText yields null while no listener is set.
 */
package com.bradaza.securekeyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar with a hint above its thumb (see {@link HintHelper}). The hint text is what the
 * listener's onProgressChanged returns, or the progress itself without a listener.
 */
public class SeekBarHint extends SeekBar implements HintHelper.Listener {

    /**
     * Created in the constructor with this view as both its target and its HintHelper.Listener,
     * which is where getThumbWidth and getText come from.
     */
    private final HintHelper mHintHelper;
    /**
     * Optional and null until setListener; every use checks for null first.
     */
    private OnSeekBarHintProgressChangeListener mListener;

    public interface OnSeekBarHintProgressChangeListener {
        void onStart();

        String onProgressChanged(SeekBarHint pSeekBarHint, int pProgress);

        void onStop();
    }

    public SeekBarHint(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        mHintHelper = new HintHelper(this, pContext);
        mHintHelper.setListener(this);
        // This takes the SeekBar's single change listener. Callers must use setListener, since
        // setOnSeekBarChangeListener would replace this one and stop the hint updates.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar pSeekBar, int pProgress, boolean pFromUser) {
                // The helper asks getText once for the new progress.
                mHintHelper.onProgressChanged(pProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar pSeekBar) {
                if (mListener != null) {
                    mListener.onStart();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar pSeekBar) {
                if (mListener != null) {
                    mListener.onStop();
                }
            }
        });
    }

    public void setListener(OnSeekBarHintProgressChangeListener pListener) {
        mListener = pListener;
    }

    @Override
    public int getThumbWidth() {
        // Uses the thumb drawable's intrinsic width, which is -1 for a drawable with no intrinsic
        // size.
        return getThumb().getIntrinsicWidth();
    }

    /**
     * Tells the listener of the progress change and returns its text for the hint.
     */
    @Override
    public String getText(int pProgress) {
        return mListener == null ? null : mListener.onProgressChanged(this, pProgress);
    }
}
