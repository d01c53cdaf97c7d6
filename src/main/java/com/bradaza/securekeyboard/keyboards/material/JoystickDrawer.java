/*
 * Draws a joystick icon on the keyboard canvas and turns a horizontal drag that starts on it into
 * repeated one-step cursor moves through the service proxy. onTouchEvent records the press state,
 * pointer position and signed drag distance. A scheduled background task reads that distance under
 * this object's lock and calls moveCursor. draw reads the same press state and pointer to shift
 * the icon. setSkin swaps the icon and rebuilds the hit rectangle, so it must run again whenever
 * the skin changes.
 */
package com.bradaza.securekeyboard.keyboards.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;

import com.pridevik.Logger;
import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.SecureKeyboard;
import com.welvofen.kplugins.ServiceProxy;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class JoystickDrawer {

    public static final boolean DEBUG = false;
    private final Context mContext;
    private final ServiceProxy mServiceProxy;
    /**
     * Supplies the centre point (x, y) and the fallback icon used when no skin is set.
     */
    private final SecureKeyboard.Joystick mJoystick;

    /**
     * Null means unskinned; draw then paints mIcon instead of the on and default drawables.
     */
    private BaseKeyboardSkin mSkin;

    private boolean mDown;
    private int mPointerX;
    private int mPointerY;
    private Drawable mIcon;
    /**
     * Hit area reaches a full icon width and height on each side of the centre, so it is twice the
     * icon size.
     */
    private Rect mRect;

    public JoystickDrawer(Context pContext, ServiceProxy pServiceProxy, SecureKeyboard.Joystick pJoystick) {
        mContext = pContext;
        mServiceProxy = pServiceProxy;
        mJoystick = pJoystick;
        mIcon = mJoystick.icon;
        // For a 48 px icon centred at (100, 200) this gives left 52, top 152, right 148 and bottom
        // 248.
        mRect = new Rect(mJoystick.x - mJoystick.icon.getIntrinsicWidth(), mJoystick.y - mJoystick.icon.getIntrinsicHeight(), mJoystick.x + mJoystick.icon.getIntrinsicWidth(), mJoystick.y + mJoystick.icon.getIntrinsicHeight());

        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#418BD0"));

    }

    /**
     * Top edge that centres the icon on mJoystick.y.
     */
    private int getCenterY() {
        return mJoystick.y - mIcon.getIntrinsicHeight() / 2;
    }

    /**
     * Left edge that centres the icon on mJoystick.x; with x 100 and a 48 px icon it returns 76.
     */
    private int getCenterX() {
        return mJoystick.x - mIcon.getIntrinsicWidth() / 2;
    }

    private int[] getState() {
        return mDown ? KEY_STATE_PRESSED : KEY_STATE_NORMAL;
    }

    private Paint mPaint;

    /**
     * The setting is read on every draw, so turning it off hides the icon on the next redraw.
     */
    public void draw(Canvas pCanvas) {
        boolean enabled = SettingsProvider.get(mContext).getBoolean(SettingsProvider.PREF_JOYSTICK, SettingsProvider.Defaults.JOYSTICK);
        if (!enabled) return;
        // Saving lets restore undo the translate below, so later drawing on the same canvas is not
        // shifted.
        pCanvas.save();

        if (mDown) {
            // Tints the whole canvas with a translucent colour while the joystick is held.
            pCanvas.drawColor(Color.parseColor("#64F0F0F2"));
        }

        // The on and default drawables come from the skin; without one the joystick's own icon
        // is drawn.
        final Drawable icon = mSkin == null ? mIcon : mDown ? mJoystickOn : mJoystickDefault;
        // Bounds start at the origin; the translate below sets the real position.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

        if (mDown) {
            // Icon follows the pointer at a third of its offset from the center
            int abs = getCenterX() + (mPointerX - getCenterX()) / 3;
            int x = abs;
            Logger.i("In Down: pointer: %d center: %d abs: %.2f x: %d", mPointerX, getCenterX(), (float) abs, x);
            // Only x follows the pointer and the top stays at getCenterY(). For example, a left
            // edge of 76 and a pointer at 226 give 76 + 150 / 3 = 126.
            pCanvas.translate(x, getCenterY());
            icon.draw(pCanvas);
        } else {
            pCanvas.translate(getCenterX(), getCenterY());
            icon.draw(pCanvas);
        }

        pCanvas.restore();

    }


    /**
     * Press x position that each move measures the drag against.
     */
    int mDownX;
    int mDownY;
    /**
     * Holds one executor per press; its single thread runs CursorRunnable apart from the touch
     * thread.
     */
    private ScheduledExecutorService mExecutorService;


    /**
     * Returns true only for a press inside mRect, or for an up, cancel or move while pressed. The
     * pointer position is stored for every event, including events that are ignored.
     */
    public boolean onTouchEvent(MotionEvent me) {
        int action = me.getActionMasked();
        boolean result = false;
        int index = me.getActionIndex();
        int x = (int) me.getX(index);
        int y = (int) me.getY(index);
        mPointerX = x;
        mPointerY = y;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A press outside the hit area leaves every state unchanged and returns false.
                if (mRect.contains(x, y)) {
                    mDown = true;
                    mDownX = x;
                    mDownY = y;
                    // A new press starts undragged.
                    synchronized (this) {
                        mSpeed = 0;
                    }
                    // Each press inside the hit area replaces the executor, stopping one that a
                    // finger still down started. The first tick comes after 300 ms, then one every
                    // 100 ms.
                    if (mExecutorService != null) {
                        mExecutorService.shutdownNow();
                    }
                    mExecutorService = Executors.newSingleThreadScheduledExecutor();
                    mExecutorService.scheduleAtFixedRate(new CursorRunnable(), 300, 100, TimeUnit.MILLISECONDS);
                    result = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any pointer lifting, or a cancel, ends the hold and stops the ticks.
                if (mDown) {
                    // The executor is non-null here because mDown only becomes true after one is
                    // created.
                    mExecutorService.shutdownNow();
                    mDown = false;
                    result = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDown) {
                    // Positive when the finger is left of the press point; a press at 300 followed
                    // by a move to 100 gives 200.
                    int diff = mDownX - x;
                    synchronized (this) {
                        mSpeed = diff;
                    }
                    result = true;
                }
                break;

        }

        return result;
    }

    /**
     * Filled by createJoystickIcon; draw uses them only while a skin is set.
     */
    private Drawable mJoystickOn;
    private Drawable mJoystickDefault;
    /**
     * Signed drag in pixels (press x minus current x). Written on the touch thread and read on the
     * executor thread, always under this object's lock.
     */
    private int mSpeed;
    private StateListDrawable mStateListDrawable;

    /**
     * A new instance is made for each press, so mDragSum starts at zero every time.
     */
    private class CursorRunnable implements Runnable {

        private static final int MOVE_MIN_DIFF = 150;

        /**
         * Each tick adds abs(mSpeed / 50); integer division means a drag under 50 px adds nothing.
         */
        int mDragSum = 0;

        @Override
        public void run() {
            // The setting is read on every tick, so a change takes effect during a hold.
            final int speed = SettingsProvider.get(mContext).getInteger(SettingsProvider.PREF_JOYSTICK_VALUE, SettingsProvider.Defaults.JOYSTICK_VALUE);
            synchronized (JoystickDrawer.this) {
                mDragSum += Math.abs((mSpeed / 50));
                // Steps happen only once the drag is wider than the icon and mDragSum passes the
                // threshold. At the default setting of 30 the threshold is 9, so a 200 px drag
                // steps on every third tick.
                if (Math.abs(mSpeed) > mJoystick.icon.getIntrinsicWidth()) {
                    if(mDragSum > moveValue(speed)) {
                        // A finger right of the press point makes mSpeed negative and steps +1; a
                        // finger to the left steps -1.
                        if (mSpeed < 0 && mServiceProxy != null) {
                            mServiceProxy.moveCursor(1);
                        }
                        if (mSpeed > 0 && mServiceProxy != null) {
                            mServiceProxy.moveCursor(-1);
                        }
                        // Resetting means each further step must build the sum past the threshold
                        // again.
                        mDragSum = 0;
                    }
                }

                Logger.d("Move cursor with speed %d", mDragSum);
            }
        }
    }

    /**
     * Higher settings give lower thresholds and faster steps: 100 gives round(0) + 5 = 5, and 0
     * gives round(5) + 5 = 10.
     */
    private int moveValue(int pSpeed) {
        return Math.round((100-pSpeed)/20f)+5;
    }

    /**
     * An empty state set matches every state.
     */
    private static final int[] KEY_STATE_NORMAL = {
    };

    private static final int[] KEY_STATE_PRESSED = {
            android.R.attr.state_pressed
    };

    /**
     * With a skin, the icon is the state-list drawable; without one, it is the joystick's own
     * icon. The hit rectangle is rebuilt from the new icon's size either way.
     */
    public void setSkin(BaseKeyboardSkin pSkin) {
        mSkin = pSkin;
        mIcon=null;
        if (pSkin != null) {
            mIcon = createJoystickIcon(pSkin);
        }
        if (mIcon == null) {
            mIcon = mJoystick.icon;
        }
        mRect = new Rect(mJoystick.x - mIcon.getIntrinsicWidth(), mJoystick.y - mIcon.getIntrinsicHeight(), mJoystick.x + mIcon.getIntrinsicWidth(), mJoystick.y + mIcon.getIntrinsicHeight());
    }

    /**
     * Also stores mJoystickOn and mJoystickDefault for draw to use. Only the default drawable is
     * tinted with the skin colour, using SRC_ATOP.
     */
    private Drawable createJoystickIcon(BaseKeyboardSkin pSkin) {
        mStateListDrawable = new StateListDrawable();
        mJoystickOn = mContext.getResources().getDrawable(R.drawable.ic_joystick_on);
        mStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, mJoystickOn);
        mJoystickDefault = mContext.getResources().getDrawable(R.drawable.ic_joystick_empty_default);
        // StateListDrawable uses the first matching entry, so this catch-all must come after the
        // pressed entry.
        mStateListDrawable.addState(new int[0], mJoystickDefault);
        mJoystickDefault.setColorFilter(pSkin.getJoystickTintColor(), PorterDuff.Mode.SRC_ATOP);

        return mStateListDrawable;
    }
}
