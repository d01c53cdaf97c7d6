/*
 * Draws up to two horizontal gradient bars stacked in rows three thumb radii tall, each with a
 * thumb at value/255 of its length. The colour bar's value maps through colorAt to an RGB colour
 * kept in mRgb. The alpha bar runs from that colour fully transparent to opaque, and its value
 * becomes the alpha byte; getColor joins the two. A touch-down picks which bar the gesture moves,
 * and every touch event after that updates that bar and calls the listener.
 */
package com.bradaza.securekeyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour bar running through the given colours, and an alpha bar of the picked colour below it,
 * each with a round thumb; either bar can be hidden. Both bars go from 0 to 255. Moving a thumb
 * tells the listener both positions and the picked colour with its alpha; setColor only moves
 * the thumbs.
 */
public class ColorSeekBar extends View {

    /**
     * Both bars run from 0 to this value, so the alpha bar's value is directly an alpha byte.
     */
    private static final int MAX_VALUE = 255;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final float mThumbRadius;
    /**
     * The colour bar's stops, spread evenly left to right; colorAt needs at least two.
     */
    private int[] mColors = {Color.BLACK, Color.WHITE};
    private float mBarHeight;
    private boolean mShowColorBar = true;
    private boolean mShowAlphaBar;
    private int mColorBarValue;
    /**
     * Starts opaque, so the picked colour shows fully before the alpha bar is touched.
     */
    private int mAlphaBarValue = MAX_VALUE;
    /**
     * RGB of the picked colour without alpha, joined with mAlphaBarValue in getColor.
     */
    private int mRgb = Color.BLACK;
    /**
     * Set on each down event and kept for the rest of the gesture, so dragging from one bar into
     * the other doesn't switch bars.
     */
    private boolean mMovingAlpha;
    private OnColorChangeListener mOnColorChangeListener;

    public interface OnColorChangeListener {
        void onColorChangeListener(int pColorBarValue, int pAlphaBarValue, int pColor);
    }

    public ColorSeekBar(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        mDensity = getResources().getDisplayMetrics().density;
        // At density 2 the thumb radius is 20 px, each row 60 px and the bar 8 px thick.
        mThumbRadius = 10 * mDensity;
        mBarHeight = 4 * mDensity;
        mThumbBorderPaint.setStyle(Paint.Style.STROKE);
        mThumbBorderPaint.setStrokeWidth(mDensity);
        mThumbBorderPaint.setColor(Color.GRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener pOnColorChangeListener) {
        mOnColorChangeListener = pOnColorChangeListener;
    }

    public void setColors(int[] pColors) {
        mColors = pColors;
        // Recomputed so the thumb keeps its place while the picked colour follows the new
        // gradient.
        mRgb = colorAt(mColorBarValue);
        invalidate();
    }

    /**
     * @param pBarHeight the bars' thickness in dp
     */
    public void setBarHeight(int pBarHeight) {
        mBarHeight = pBarHeight * mDensity;
        invalidate();
    }

    public void setShowColorBar(boolean pShow) {
        mShowColorBar = pShow;
        // Layout is requested because onMeasure's height depends on how many bars show.
        requestLayout();
        invalidate();
    }

    public void setShowAlphaBar(boolean pShow) {
        mShowAlphaBar = pShow;
        requestLayout();
        invalidate();
    }

    /**
     * Puts the colour thumb on the bar's closest colour and the alpha thumb on the colour's alpha.
     */
    public void setColor(int pColor) {
        // All 256 positions are tried, and the one with the smallest squared RGB distance wins;
        // strict less-than keeps the leftmost of equal matches. On black to white, grey 0x808080
        // lands at 128.
        int lClosest = Integer.MAX_VALUE;
        for (int lValue = 0; lValue <= MAX_VALUE; lValue++) {
            int lColor = colorAt(lValue);
            int lRed = Color.red(lColor) - Color.red(pColor);
            int lGreen = Color.green(lColor) - Color.green(pColor);
            int lBlue = Color.blue(lColor) - Color.blue(pColor);
            int lDifference = lRed * lRed + lGreen * lGreen + lBlue * lBlue;
            if (lDifference < lClosest) {
                lClosest = lDifference;
                mColorBarValue = lValue;
            }
        }
        // mRgb takes the exact given colour, not the bar's colour at the thumb, so a colour off
        // the gradient is kept unchanged.
        mRgb = Color.rgb(Color.red(pColor), Color.green(pColor), Color.blue(pColor));
        mAlphaBarValue = Color.alpha(pColor);
        invalidate();
    }

    @Override
    protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
        int lBars = (mShowColorBar ? 1 : 0) + (mShowAlphaBar ? 1 : 0);
        // Two bars with a 20 px radius need 120 px plus padding.
        int lHeight = (int) (lBars * getRowHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), pWidthMeasureSpec),
                resolveSize(lHeight, pHeightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        // Only the down event chooses the bar; with just the alpha bar shown, every touch moves
        // alpha.
        if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // The alpha bar is the lower row when both are shown.
            mMovingAlpha = !mShowColorBar || (mShowAlphaBar && pEvent.getY() > getPaddingTop() + getRowHeight());
        }
        float lLength = getBarRight() - getBarLeft();
        // x is clamped to the bar, scaled to 0..255 and truncated: on a 510 px bar, a point 255 px
        // past its left end gives 127.
        int lValue = (int) (Math.min(Math.max(pEvent.getX() - getBarLeft(), 0), lLength) * MAX_VALUE / lLength);
        if (mMovingAlpha) {
            mAlphaBarValue = lValue;
        } else {
            mColorBarValue = lValue;
            // Moving the colour bar resets the RGB to the gradient, dropping any exact colour that
            // setColor set.
            mRgb = colorAt(lValue);
        }
        invalidate();
        if (mOnColorChangeListener != null) {
            // Called on every touch event, moves and the up event included.
            mOnColorChangeListener.onColorChangeListener(mColorBarValue, mAlphaBarValue, getColor());
        }
        // Always true, so the view receives the whole gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas pCanvas) {
        // The first row is centred half a row below the top padding; the alpha row goes one row
        // lower when both bars show.
        float lCenterY = getPaddingTop() + getRowHeight() / 2;
        if (mShowColorBar) {
            drawBar(pCanvas, lCenterY, mColors, mColorBarValue, mRgb);
            lCenterY += getRowHeight();
        }
        if (mShowAlphaBar) {
            // Runs from the colour at alpha 0 to the opaque colour; this thumb is filled with the
            // picked colour including its alpha.
            drawBar(pCanvas, lCenterY, new int[]{mRgb & 0x00FFFFFF, mRgb}, mAlphaBarValue, getColor());
        }
    }

    private void drawBar(Canvas pCanvas, float pCenterY, int[] pColors, int pValue, int pThumbColor) {
        // A new shader on every draw, spanning the bar's width; null positions spread the colours
        // evenly, and CLAMP holds the end colours.
        mBarPaint.setShader(new LinearGradient(getBarLeft(), 0, getBarRight(), 0, pColors, null, Shader.TileMode.CLAMP));
        pCanvas.drawRect(getBarLeft(), pCenterY - mBarHeight / 2, getBarRight(), pCenterY + mBarHeight / 2, mBarPaint);
        // The inverse of the touch mapping: value 255 sits at the bar's right end.
        float lThumbX = getBarLeft() + (getBarRight() - getBarLeft()) * pValue / MAX_VALUE;
        mThumbPaint.setColor(pThumbColor);
        pCanvas.drawCircle(lThumbX, pCenterY, mThumbRadius, mThumbPaint);
        pCanvas.drawCircle(lThumbX, pCenterY, mThumbRadius, mThumbBorderPaint);
    }

    private int getColor() {
        // The alpha byte goes in the top 8 bits over the RGB: alpha 128 with 0x336699 gives
        // 0x80336699.
        return (mAlphaBarValue << 24) | (mRgb & 0x00FFFFFF);
    }

    /**
     * The colour at a place of the colour bar, mixed from its two neighbouring colours.
     */
    private int colorAt(int pValue) {
        // Spreads the value over mColors.length - 1 segments: with three colours, value 170 gives
        // 1.333, so segment 1, a third of the way from the second colour to the third.
        float lPosition = pValue * (mColors.length - 1) / (float) MAX_VALUE;
        // The cap keeps value 255 in the last segment at fraction 1 instead of indexing past the
        // array.
        int lIndex = Math.min((int) lPosition, mColors.length - 2);
        float lFraction = lPosition - lIndex;
        int lFrom = mColors[lIndex];
        int lTo = mColors[lIndex + 1];
        return Color.rgb(mix(Color.red(lFrom), Color.red(lTo), lFraction),
                mix(Color.green(lFrom), Color.green(lTo), lFraction),
                mix(Color.blue(lFrom), Color.blue(lTo), lFraction));
    }

    private static int mix(int pFrom, int pTo, float pFraction) {
        // Rounded, so each channel stays a whole number between the two ends.
        return Math.round(pFrom + (pTo - pFrom) * pFraction);
    }

    private float getRowHeight() {
        return 3 * mThumbRadius;
    }

    private float getBarLeft() {
        // Bars are inset by the thumb radius so a thumb at either end stays inside the padding.
        return getPaddingLeft() + mThumbRadius;
    }

    private float getBarRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }
}
