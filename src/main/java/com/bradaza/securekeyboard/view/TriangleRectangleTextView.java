/*
 * Draws a hint bubble behind the TextView's text. The constructor grows the bottom padding by the
 * triangle height, so the text stays in the rectangle. onDraw then fills the rectangle and a
 * downward triangle in one colour before TextView paints the text on top.
 */
package com.bradaza.securekeyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bradaza.securekeyboard.R;

/**
 * A hint bubble: the text on a rectangle with a triangle below it pointing down.
 */
public class TriangleRectangleTextView extends TextView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTriangle = new Path();
    private final int mTriangleHeight;

    public TriangleRectangleTextView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        mPaint.setColor(getResources().getColor(R.color.seekbar_hint_bubble));
        mTriangleHeight = getResources().getDimensionPixelSize(R.dimen.seekbar_hint_triangle);
        // The triangle sits in the bottom padding, below the text.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + mTriangleHeight);
    }

    @Override
    protected void onDraw(Canvas pCanvas) {
        // The rectangle ends where the padding added for the triangle begins; for example, height
        // 60 with a triangle of 10 gives a rectangle down to y 50 and a tip at y 60.
        float lBottom = getHeight() - mTriangleHeight;
        float lMiddle = getWidth() / 2f;
        pCanvas.drawRect(0, 0, getWidth(), lBottom, mPaint);
        // The path is reused across draws, so it is reset first; without the reset, earlier
        // triangles would stay in it.
        mTriangle.reset();
        // The base is twice the triangle height wide and centred, so each side meets the tip at 45
        // degrees.
        mTriangle.moveTo(lMiddle - mTriangleHeight, lBottom);
        mTriangle.lineTo(lMiddle + mTriangleHeight, lBottom);
        mTriangle.lineTo(lMiddle, getHeight());
        mTriangle.close();
        pCanvas.drawPath(mTriangle, mPaint);
        // Called last so the text is painted over the bubble.
        super.onDraw(pCanvas);
    }
}
