package com.welvofen.enhanced9patch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's nine-patch library, which no registry serves: a Drawable over a
 * nine-patch bitmap in its raw form, with the 1 px marker border. Black pixels of the top and left
 * border mark the stretchable regions; the parts between them are fixed spaces, space i coming
 * before region i along each axis. Each region can be stretched to a width of its own, and the
 * main region takes up what the bounds leave. Black pixels of the bottom and right border mark the
 * content area, which gives the padding.
 */
public class Enhanced9Patch extends Drawable {

    /** A space or region along one axis, in the drawable's intrinsic layout. */
    public static class Segment {
        public int start;
        public int end;

        public int width() {
            return end - start;
        }
    }

    private final Bitmap mBitmap;
    private final Axis mWidthAxis;
    private final Axis mHeightAxis;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public Enhanced9Patch(Bitmap pBitmap) {
        mBitmap = pBitmap;
        mWidthAxis = new Axis(true);
        mHeightAxis = new Axis(false);
    }

    public void setMainStretchWidthIndex(int pRegion) {
        mWidthAxis.mMain = 2 * pRegion + 1;
    }

    public void setMainStretchHeightIndex(int pRegion) {
        mHeightAxis.mMain = 2 * pRegion + 1;
    }

    public Segment getWidthSpaces(int pIndex) {
        return mWidthAxis.segment(2 * pIndex);
    }

    public Segment getWidthRegion(int pIndex) {
        return mWidthAxis.segment(2 * pIndex + 1);
    }

    public Segment getHeightSpaces(int pIndex) {
        return mHeightAxis.segment(2 * pIndex);
    }

    public void stretchWidthRegionTo(int pRegion, int pWidth) {
        mWidthAxis.mWidths[2 * pRegion + 1] = Math.max(0, pWidth);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidthAxis.segment(mWidthAxis.mWidths.length - 1).end;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeightAxis.segment(mHeightAxis.mWidths.length - 1).end;
    }

    @Override
    public boolean getPadding(Rect pPadding) {
        pPadding.set(mWidthAxis.mContentStart, mHeightAxis.mContentStart, mWidthAxis.mContentEnd, mHeightAxis.mContentEnd);
        return !pPadding.isEmpty();
    }

    @Override
    public void draw(Canvas pCanvas) {
        Rect lBounds = getBounds();
        int[] lXs = mWidthAxis.layout(lBounds.width());
        int[] lYs = mHeightAxis.layout(lBounds.height());
        Rect lSource = new Rect();
        Rect lTarget = new Rect();
        for (int i = 0; i < lXs.length - 1; i++) {
            for (int j = 0; j < lYs.length - 1; j++) {
                lSource.set(mWidthAxis.mSource[i] + 1, mHeightAxis.mSource[j] + 1, mWidthAxis.mSource[i + 1] + 1, mHeightAxis.mSource[j + 1] + 1);
                lTarget.set(lBounds.left + lXs[i], lBounds.top + lYs[j], lBounds.left + lXs[i + 1], lBounds.top + lYs[j + 1]);
                if (!lSource.isEmpty() && !lTarget.isEmpty()) {
                    pCanvas.drawBitmap(mBitmap, lSource, lTarget, mPaint);
                }
            }
        }
    }

    @Override
    public void setAlpha(int pAlpha) {
        mPaint.setAlpha(pAlpha);
    }

    @Override
    public void setColorFilter(ColorFilter pColorFilter) {
        mPaint.setColorFilter(pColorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private boolean isMarker(boolean pHorizontal, boolean pStretch, int pAt) {
        int lPixel = pHorizontal
                ? mBitmap.getPixel(pAt, pStretch ? 0 : mBitmap.getHeight() - 1)
                : mBitmap.getPixel(pStretch ? 0 : mBitmap.getWidth() - 1, pAt);
        return Color.alpha(lPixel) == 255 && (lPixel & 0xFFFFFF) == 0;
    }

    /** The segments of one axis: even indices are spaces, odd ones regions. */
    private class Axis {
        final int[] mSource;
        final int[] mWidths;
        int mMain = 1;
        int mContentStart;
        int mContentEnd;

        Axis(boolean pHorizontal) {
            int lLength = (pHorizontal ? mBitmap.getWidth() : mBitmap.getHeight()) - 2;
            List<Integer> lBounds = new ArrayList<>();
            lBounds.add(0);
            boolean lStretch = false;
            int lFirstContent = -1;
            int lLastContent = -1;
            for (int i = 0; i < lLength; i++) {
                if (isMarker(pHorizontal, true, i + 1) != lStretch) {
                    lBounds.add(i);
                    lStretch = !lStretch;
                }
                if (isMarker(pHorizontal, false, i + 1)) {
                    lFirstContent = lFirstContent < 0 ? i : lFirstContent;
                    lLastContent = i;
                }
            }
            lBounds.add(lLength);
            mSource = new int[lBounds.size()];
            mWidths = new int[lBounds.size() - 1];
            for (int i = 0; i < mSource.length; i++) {
                mSource[i] = lBounds.get(i);
                if (i > 0) {
                    mWidths[i - 1] = mSource[i] - mSource[i - 1];
                }
            }
            if (lFirstContent >= 0) {
                mContentStart = lFirstContent;
                mContentEnd = lLength - 1 - lLastContent;
            }
        }

        Segment segment(int pIndex) {
            Segment lSegment = new Segment();
            for (int i = 0; i < pIndex && i < mWidths.length; i++) {
                lSegment.start += mWidths[i];
            }
            lSegment.end = lSegment.start + (pIndex < mWidths.length ? mWidths[pIndex] : 0);
            return lSegment;
        }

        /** The segments' edges when the axis is pLength long: the main region takes the rest. */
        int[] layout(int pLength) {
            int[] lEdges = new int[mWidths.length + 1];
            int lOthers = 0;
            for (int i = 0; i < mWidths.length; i++) {
                lOthers += i == mMain ? 0 : mWidths[i];
            }
            for (int i = 0; i < mWidths.length; i++) {
                lEdges[i + 1] = lEdges[i] + (i == mMain ? Math.max(0, pLength - lOthers) : mWidths[i]);
            }
            return lEdges;
        }
    }
}
