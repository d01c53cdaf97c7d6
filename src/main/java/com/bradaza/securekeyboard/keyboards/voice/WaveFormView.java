/*
 * Draws a single stroked sine curve spanning the width, WAVES full periods across, using a paint
 * whose width is scaled by density. updateAmplitude stores a clamped height factor and, while
 * active, advances the phase, so each call shifts the curve sideways. onDraw rebuilds the path
 * from just these two fields. setColor changes the stroke colour and redraws.
 */
package com.bradaza.securekeyboard.keyboards.voice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A sine wave across the view whose height follows the speech volume. It lies flat while nothing
 * is recorded, and moves on with each volume update while recording.
 */
public class WaveFormView extends View {

    private static final int WAVES = 2;
    /**
     * Phase advance per active update, in radians.
     */
    private static final float PHASE_STEP = 0.4f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mAmplitude;
    private float mPhase;

    public WaveFormView(Context pContext) {
        this(pContext, null);
    }

    public WaveFormView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // Two dp of stroke: on a density 2 screen that is 4 px.
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setColor(int pColor) {
        mPaint.setColor(pColor);
        invalidate();
    }

    /**
     * @param pAmplitude the volume, 0 for silence and 1 for full height (larger values are cut)
     * @param pActive false draws a flat line
     */
    public void updateAmplitude(float pAmplitude, boolean pActive) {
        // A value of 1.7 becomes 1 and -0.2 becomes 0; an inactive call forces 0 whatever value it
        // is given.
        mAmplitude = pActive ? Math.min(Math.max(pAmplitude, 0), 1) : 0;
        if (pActive) {
            mPhase += PHASE_STEP;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas pCanvas) {
        float lMiddle = getHeight() / 2f;
        // The stroke width is taken off so a full crest stays inside the view: at a height of 100
        // px with a 4 px stroke, amplitude 1 swings 46 px either side of 50.
        float lHeight = mAmplitude * (lMiddle - mPaint.getStrokeWidth());
        mPath.reset();
        // One point per pixel column from 0 to the width inclusive; the first point starts the
        // path and the rest extend it.
        for (int x = 0; x <= getWidth(); x++) {
            // x / getWidth() runs from 0 to 1, so the angle covers WAVES times 2π, two full
            // periods across the view, shifted by mPhase.
            float lY = lMiddle + lHeight * (float) Math.sin(2 * Math.PI * WAVES * x / getWidth() + mPhase);
            if (x == 0) {
                mPath.moveTo(x, lY);
            } else {
                mPath.lineTo(x, lY);
            }
        }
        pCanvas.drawPath(mPath, mPaint);
    }
}
