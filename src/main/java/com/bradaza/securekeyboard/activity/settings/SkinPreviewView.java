/*
 * Displays a skin preview that draws its children centred and can outline them with a circular
 * border. The border flag is set directly through setDrawBorder or by onSkinChanged. onSkinChanged
 * receives SkinsActivity page events over the default EventBus while the view is attached, and
 * turns the border on only when the event's skin equals the one passed to setSkin.
 */
package com.bradaza.securekeyboard.activity.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.activity.settings.skin.SkinsActivity;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SkinPreviewView extends RelativeLayout {
    private final Paint mBorderPaint = new Paint();
    /**
     * Kept for the border radius so the stroke's outer edge fits within the view's height.
     */
    private final float mStrokeWidth;

    private boolean mDrawBorder;
    BaseKeyboardSkin mSkin;

    public SkinPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBorderPaint.setColor(getResources().getColor(R.color.skin_border_color));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mStrokeWidth = getResources().getDimension(R.dimen.skin_border_width);
        mBorderPaint.setStrokeWidth(mStrokeWidth);
        mBorderPaint.setAntiAlias(true);
    }

    public int getScreenHeight() {
        WindowManager lWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = lWindowManager.getDefaultDisplay();
        return display.getHeight();
    }

    public void setSkin(BaseKeyboardSkin pSkin) {
        mSkin = pSkin;
    }

    public int getScreenWidth() {
        WindowManager lWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = lWindowManager.getDefaultDisplay();
        return display.getWidth();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();

        canvas.drawColor(Color.TRANSPARENT);
        // Centres the content in the view's bounds. A 300 px wide view measured at 200 px shifts it
        // by 50 px; integer division drops an odd remainder.
        canvas.translate((getWidth() - getMeasuredWidth()) / 2, (getHeight() - getMeasuredHeight()) / 2);
        super.dispatchDraw(canvas);


        if (mDrawBorder) {
            // With a measured height of 100 px and a 4 px stroke, the radius is 48 px and the
            // stroke spans 46 to 50 px from the centre, touching the top and bottom edges.
            canvas.drawCircle(getMeasuredWidth() / 2,  getMeasuredHeight() / 2, getMeasuredHeight() / 2 - mStrokeWidth / 2 , mBorderPaint);
        }
        // Undoes the centring translation so later drawing on the canvas is unaffected.
        canvas.restore();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check keeps this subscriber from being registered twice, which greenrobot EventBus
        // rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSkinChanged(SkinsActivity.CurrentPageSkin pCurrentPageSkin) {
        mDrawBorder = mSkin.equals(pCurrentPageSkin.mBaseKeyboardSkin);
        invalidate();
    }

    public void setDrawBorder(boolean pDrawBorder) {
        mDrawBorder = pDrawBorder;
    }
}
