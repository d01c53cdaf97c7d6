/*
 * Extends the platform KeyboardView. setSkin switches drawing from the platform's own look to flat
 * rectangles and centred labels in the skin's colours. Touches are held back while the view is not
 * in a window and replayed on attach. After that, every event goes straight to KeyboardView.
 */
package com.bradaza.securekeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.welvofen.kplugins.skins.BaseKeyboardSkin;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard of a key's popup characters. With a skin, its keys are drawn in the skin's key
 * colours, the pressed one in the skin's accent colour. Touches that come before the popup's
 * window has taken the view in, which KeyboardView can't handle yet, are kept and handled then.
 */
public class PopupKeyboardView extends KeyboardView {
    private BaseKeyboardSkin mSkin;
    /**
     * One paint is reused for every key rectangle and label, so a frame allocates only the label
     * strings.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<MotionEvent> mEarlyEvents = new ArrayList<>();

    public PopupKeyboardView(Context pContext, AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(getResources().getDimension(R.dimen.popup_key_text_size));
    }

    public void setSkin(BaseKeyboardSkin pSkin) {
        mSkin = pSkin;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        if (!isAttachedToWindow()) {
            // A copy is kept because the caller may recycle the original after dispatch. Each copy
            // is recycled once it has been replayed.
            mEarlyEvents.add(MotionEvent.obtain(pEvent));
            return true;
        }
        return super.onTouchEvent(pEvent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replayed in arrival order and after super.onAttachedToWindow, so a down reaches
        // KeyboardView before its moves and its up.
        for (MotionEvent lEvent : mEarlyEvents) {
            super.onTouchEvent(lEvent);
            lEvent.recycle();
        }
        // Clearing the list stops a later attach from replaying or recycling the same events
        // again.
        mEarlyEvents.clear();
    }

    @Override
    public void onDraw(Canvas pCanvas) {
        // Without a skin or a keyboard, the platform's own drawing is used.
        if (mSkin == null || getKeyboard() == null) {
            super.onDraw(pCanvas);
            return;
        }
        for (Keyboard.Key lKey : getKeyboard().getKeys()) {
            int lLeft = lKey.x + getPaddingLeft();
            int lTop = lKey.y + getPaddingTop();
            mPaint.setColor(lKey.pressed ? mSkin.getAccentColor() : mSkin.getKeyBgColor());
            pCanvas.drawRect(lLeft, lTop, lLeft + lKey.width, lTop + lKey.height, mPaint);
            mPaint.setColor(lKey.pressed ? mSkin.getSelectedAccentColor() : mSkin.getKeyTextColor());
            // The baseline sits at the key's middle plus half the text size, which roughly centres
            // the glyphs. Example: height 60 and text size 20 put it 40 below the key's top.
            pCanvas.drawText(String.valueOf(lKey.label), lLeft + lKey.width / 2f,
                    lTop + (lKey.height + mPaint.getTextSize()) / 2f, mPaint);
        }
    }
}
