/*
 * Draws a keyboard and turns touches into key presses, previews, long-press popups, auto-repeat
 * and horizontal swipes that change language. Each touch passes through onTouchEvent, which checks
 * the handlers in a fixed order: an active long-press action first, then an open popup keyboard
 * (with remapped coordinates), then the joystick, and last the normal down/move/up/cancel
 * handling. Delayed work (long press, preview show and hide, key repeat) is queued as messages on
 * a private Handler, so later touches can cancel it by message code. Three KeyboardDrawer
 * instances paint the current, next and previous layouts side by side, shifted by mMoveX during a
 * swipe. setKeyboard must run before any touch, and setSkin and setPopupParent before the first
 * preview.
 */
package com.bradaza.securekeyboard.keyboards.base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridevik.Logger;
import com.bradaza.securekeyboard.PopupKeyboardView;
import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.SecureKeyboard;
import com.bradaza.securekeyboard.keyboards.LanguageHelper;
import com.bradaza.securekeyboard.keyboards.latin.LanguageSwitchView;
import com.bradaza.securekeyboard.keyboards.latin.LatinKeyboard;
import com.bradaza.securekeyboard.keyboards.material.JoystickDrawer;
import com.bradaza.securekeyboard.keyboards.material.SettingsProvider;
import com.bradaza.securekeyboard.utils.SwipeTouchListener;
import com.welvofen.kplugins.IKeyboard;
import com.welvofen.kplugins.IKeyboardPlugin;
import com.welvofen.kplugins.language.Language;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseKeyboardView extends View implements KeyboardDrawer.ViewListener {
    private static final String TAG = BaseKeyboardView.class.getSimpleName();
    /**
     * View inside the popup keyboard window; while that window shows, every touch is remapped and
     * forwarded here instead of being handled by this view.
     */
    private PopupKeyboardView mPopupKeyboardHolder;
    /**
     * Drawers for the current, next and previous layouts; onDraw places the next one a full view
     * width to the right and the previous one a full width to the left.
     */
    private KeyboardDrawer mKeyboardDrawer;
    private KeyboardDrawer mNextKeyboardDrawer;
    private KeyboardDrawer mPrevKeyboardDrawer;
    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener;
    //note應該用來顯示彈走的按鍵
    private PopupWindow mPreviewPopup;
    /**
     * Text view inflated once on the first preview and reused by every later preview.
     */
    private TextView mPreviewPopupText;
    private LatinKeyboard mKeyboard;
    private LatinKeyboard mPrevKeyboard;
    private LatinKeyboard mNextKeyboard;

    /**
     * Optional host; each use in this class is guarded by a null check, so without it language
     * changes and key feedback do nothing.
     */
    private IKeyboardPlugin mPlugin;
    /**
     * Key under the tracked pointer; null between gestures and as soon as a swipe begins.
     */
    private SecureKeyboard.Key mPressedKey;
    private int mKeyHysteresisDistance;
    private Drawable mPressedKeyBackground;
    /**
     * Array snapshot of the keyboard's keys; the indices from getNearestKeys, getKeyIndex and the
     * drawer's invalidation all refer to positions in this array.
     */
    private SecureKeyboard.Key[] mKeys;
    /**
     * Set from the result of a key's onLongPress; while true and the pressed key has a long
     * action, every touch goes to that action's handleEvent, and a release does not send the key.
     */
    private boolean mInLongPress;
    private Language mCurrentLanguage;
    private List<Language> mLanguages;
    private int mDisplayWidth;
    private PopupWindow mPopupKeyboard;
    /**
     * Window coordinates of the popup keyboard's top-left corner, including display offsets;
     * mapEventForPopupKeyboard compares touches against them.
     */
    private int mPopupPreviewX;
    private int mPopupPreviewY;
    private int mPopupKeyboardOffsetY;
    private float mBackgroundDimAmount;
    private boolean mRecolorSymbols;
    private int mKeyCursorColor;
    private boolean mCapsLock;
    private BaseKeyboardSkin mSkin;
    private int mSymbolColorScheme;
    private int mShadowColor;
    private float mShadowRadius;
    private int mVerticalCorrection;
    private View mPopupParent;
    private int mPreviewOffset = 0;
    /**
     * Code handled in sendKey by moving to the next language before the key is reported.
     */
    public static final int KEYCODE_LANGUAGE_SWITCH = -101;
    private Handler mUIHandler = new Handler();
    /**
     * Time a key must stay pressed before the MESSAGE_LONG_PRESS message fires.
     */
    private long mLongPressDelayed = TimeUnit.MILLISECONDS.toMillis(500);
    private EventHandler mEventHandler = new EventHandler();
    private IPopupDisplay mPopupDisplay;
    public static final int KEYCODE_OPTIONS = -100;
    /**
     * Delay before the first repeat; later repeats come every REPEAT_DELAY / 5, so 500 ms and then
     * every 100 ms.
     */
    private static final long REPEAT_DELAY = 500;
    private static final int MESSAGE_LONG_PRESS = 1;
    private static final int MESSAGE_KEY_PREVIEW_SHOW = 2;
    private static final int MESSAGE_KEY_PREVIEW_HIDE = 3;
    private static final int MESSAGE_KEY_REPEAT = 4;
    /**
     * Where the current gesture went down; horizontal distance from mDownX decides whether a swipe
     * starts.
     */
    private int mDownX;
    private int mDownY;
    /**
     * True while a swipe drives mMoveX; switchToPrev and switchToNext clear it before their
     * animation, backToCurrent only when its animation ends.
     */
    private boolean mMoving;
    /**
     * Horizontal content offset in pixels; a positive value slides the layouts left and brings the
     * next keyboard in from the right.
     */
    private int mMoveX;
    /**
     * Last pointer position seen by normal handling; reset to 0 on release. The space-key long
     * action reads and updates it to compute move deltas.
     */
    private int mPointerX;
    private int mPointerY;
    private int mDownPointerID;
    /**
     * Horizontal travel in pixels that a finger must pass before a move becomes a swipe.
     */
    public static final int SWIPE_TRESHHOLD = 300;
    JoystickDrawer mJoystickDrawer;
    SwipeTouchListener mSwipeTouchListener;
    /**
     * View position in its window, measured on the first call to calcWindowOffset and reused after
     * that.
     */
    private int[] mOffsetInWindow;
    private boolean mIgnoreMove;
    private int mOldPointerCount;

    /**
     * Every constructor defers to init; without an attribute set only the popup offset is loaded
     * and the attribute-backed fields keep their Java defaults.
     */
    public BaseKeyboardView(Context pContext) {
        super(pContext);
        init(pContext, null);
    }

    public BaseKeyboardView(Context pContext, AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
        init(pContext, pAttributeSet);
    }

    public BaseKeyboardView(Context pContext, AttributeSet pAttributeSet, int pDefStyle) {
        super(pContext, pAttributeSet, pDefStyle);
        init(pContext, pAttributeSet);
    }

    /**
     * Language list used by the space-key language popup and by the previous/next language picks.
     */
    public void setLanguages(List<Language> pLanguages) {
        mLanguages = pLanguages;
    }

    public void setCurrentLanguage(Language pCurrentLanguage) {
        mCurrentLanguage = pCurrentLanguage;
    }

    /**
     * Sets up the swipe listener and the three drawers, then reads styled attributes.
     * getPopupDisplay is abstract and is called during construction, so the subclass
     * implementation runs before the subclass's own field initializers have run.
     */
    private void init(Context pContext, AttributeSet pAttributeSet) {
        mSwipeTouchListener = new SwipeTouchListener(this);
        mKeyboardDrawer = new KeyboardDrawer();
        mKeyboardDrawer.setViewListener(this);
        mNextKeyboardDrawer = new KeyboardDrawer();
        mNextKeyboardDrawer.setViewListener(this);
        mPrevKeyboardDrawer = new KeyboardDrawer();
        mPrevKeyboardDrawer.setViewListener(this);
        mPopupDisplay = getPopupDisplay();

        mPopupKeyboardOffsetY = getResources().getDimensionPixelOffset(R.dimen.popup_keyboard_offset_y);
        if (pAttributeSet != null) {
            // Only the attributes actually set in the XML are listed by getIndexCount, so any
            // attribute left out keeps its field's default instead of the fallback given in the
            // switch.
            TypedArray typedArray = pContext.obtainStyledAttributes(pAttributeSet, R.styleable.LatinKeyboardBaseView);
            int count = typedArray.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = typedArray.getIndex(i);
                switch (attr) {
                    case R.styleable.LatinKeyboardBaseView_keyPreviewBackground:
                        mPressedKeyBackground = typedArray.getDrawable(attr);
                        break;
                    case R.styleable.LatinKeyboardBaseView_popupKeyboardBackground:
                        mPopupDisplay.readPopupBackground(typedArray, attr);
                        break;
                    // These cases match raw styleable indices; each branch reads the attribute
                    // into the field it assigns, using the fallback shown when the value can't be
                    // read.
                    case 20:
                        mBackgroundDimAmount = typedArray.getFloat(attr, 0.5f);
                        break;
                    case 10:
                        mRecolorSymbols = typedArray.getBoolean(attr, false);
                        break;
                    case 9:
                        mKeyCursorColor = typedArray.getColor(attr, Color.BLACK);
                        break;
                    case 22:
                        mSymbolColorScheme = typedArray.getInt(attr, 0);
                        break;
                    case 18:
                        mShadowColor = typedArray.getColor(attr, 0);
                        break;
                    case 19:
                        mShadowRadius = typedArray.getFloat(attr, 0.0f);
                        break;
                    case 15:
                        mKeyHysteresisDistance = typedArray.getDimensionPixelOffset(attr, 0);
                        break;
                    case 16:
                        mVerticalCorrection = typedArray.getDimensionPixelOffset(attr, 0);
                        break;
                }
            }
            // Returns the TypedArray to the framework's pool; it must not be read after this.
            typedArray.recycle();
        }
    }

    public void setOnKeyboardActionListener(KeyboardView.OnKeyboardActionListener pOnKeyboardActionListener) {
        mOnKeyboardActionListener = pOnKeyboardActionListener;
    }

    /**
     * Clears all three drawers so no layout keeps state across sessions.
     */
    public void closing() {
        mKeyboardDrawer.clear();
        mNextKeyboardDrawer.clear();
        mPrevKeyboardDrawer.clear();
    }

    /**
     * The subtype is not read; the method only requests a redraw, which postInvalidate allows from
     * any thread.
     */
    public void setSubtypeOnSpaceKey(InputMethodSubtype pSubtype) {
        postInvalidate();
    }

    /**
     * Closes any popup keyboard and queues the preview to hide after 100 ms; it always returns
     * false, so the caller still processes the back key.
     */
    public boolean handleBack() {
        hideKeyPopup();
        hideKeyPreview(100);
        return false;
    }

    public IKeyboard getKeyboard() {
        return mKeyboard;
    }

    /**
     * The argument is cast to LatinKeyboard, so any other IKeyboard throws ClassCastException.
     * Long-press actions are installed on the language-switch and space keys, the key array is
     * snapshotted, the drawer is refreshed and the joystick drawer is rebuilt.
     */
    public void setKeyboard(IKeyboard pNextKeyboard) {
        mKeyboard = (LatinKeyboard) pNextKeyboard;
        if (mKeyboard.getLanguageSwitchKey() != null) {
            // A long press on the language-switch key asks the plugin for the input-method picker;
            // after that handleEvent consumes every touch and ends long-press mode on up or
            // cancel.
            mKeyboard.getLanguageSwitchKey().mKeyLongAction = new SecureKeyboard.KeyLongAction() {
                @Override
                public boolean onLongPress() {
                    if (mPlugin != null) {
                        mPlugin.showSwitchInputMethod();
                    }
                    return true;
                }

                @Override
                public boolean handleEvent(MotionEvent pMe) {
                    int action = pMe.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            SecureKeyboard.Key lKey = mKeyboard.getLanguageSwitchKey();
                            if (lKey.isPressed()) {
                                lKey.onReleased(true);
                            }
                            invalidateKey(getKeyIndex(lKey));
                            // Clearing the flag sends the next gesture back through normal touch
                            // handling.
                            mInLongPress = false;
                            break;
                    }
                    return true;
                }
            };
        }
        if (mKeyboard.getSpaceKey() != null) {
            // A long press on space opens a language picker above the key. Moves feed it finger
            // deltas, and releasing chooses the highlighted language.
            mKeyboard.getSpaceKey().mKeyLongAction = new SecureKeyboard.KeyLongAction() {
                private PopupWindow mLanguagePopup;
                private LanguageSwitchView mContent;

                @Override
                public boolean onLongPress() {
                    SecureKeyboard.Key lKey = mKeyboard.getSpaceKey();
                    mLanguagePopup = new PopupWindow();
                    mLanguagePopup.setBackgroundDrawable(new BitmapDrawable());
                    final Drawable languageBg = getResources().getDrawable(R.drawable.toolbox);
                    languageBg.setBounds(0, 0, languageBg.getIntrinsicWidth(), languageBg.getIntrinsicHeight());
                    mContent = new LanguageSwitchView(getContext());
                    mContent.setCurrentLanguage(mCurrentLanguage);
                    mContent.setLanguages(mLanguages);
                    mContent.setBackgroundDrawable(languageBg);
                    mLanguagePopup.setContentView(mContent);
                    mLanguagePopup.setHeight(languageBg.getIntrinsicHeight());
                    mLanguagePopup.setWidth(languageBg.getIntrinsicWidth());
                    // Centers the popup on the key and puts its bottom at the key's top. Example:
                    // key x=100, width 200, background 300×150, key y=400 gives popupX
                    // 100+100-150=50 and popupY 400-150=250, before the window offset is added.
                    int popupX = lKey.x + lKey.width / 2 - languageBg.getIntrinsicWidth() / 2;
                    int popupY = lKey.y - languageBg.getIntrinsicHeight();
                    calcWindowOffset();
                    popupX += mOffsetInWindow[0];
                    popupY += mOffsetInWindow[1];
                    mLanguagePopup.showAtLocation(BaseKeyboardView.this, Gravity.NO_GRAVITY, popupX, popupY);
                    return true;
                }

                @Override
                public boolean handleEvent(MotionEvent pMe) {
                    int action = pMe.getAction();
                    int x = (int) pMe.getX();
                    int y = (int) pMe.getY();
                    // onTouchEvent sends the event here before it updates mPointerX, and this
                    // handler stores the new position at its end, so each move passes only the
                    // step since the previous event; moving right by 20 px gives diffX = -20.
                    int diffX = mPointerX - x;
                    int diffY = mPointerY - y;
                    boolean result = false;
                    switch (action) {
                        case MotionEvent.ACTION_MOVE:
                            mContent.handleMove(diffX, diffY);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // The selection is read before the popup is dismissed. The plugin is
                            // asked to change language only if the choice differs from the current
                            // language.
                            Language lLanguage = mContent.getSelectedLanguage();
                            mLanguagePopup.dismiss();
                            SecureKeyboard.Key lSpaceKey = mKeyboard.getSpaceKey();
                            if (lSpaceKey.isPressed()) {
                                lSpaceKey.onReleased(true);
                            }
                            invalidateKey(getKeyIndex(lSpaceKey));
                            mInLongPress = false;
                            result = true;
                            if (!lLanguage.equals(mCurrentLanguage) && mPlugin != null) {
                                mPlugin.changeLanguage(lLanguage);
                            }
                            break;
                    }
                    mPointerX = (int) pMe.getX();
                    mPointerY = (int) pMe.getY();
                    // True only for up and cancel; onTouchEvent returns this value for every event
                    // while long-press mode lasts.
                    return result;
                }
            };
        }

        // Keys added to the keyboard after this point are not hit-tested until setKeyboard runs
        // again.
        List<SecureKeyboard.Key> keys = mKeyboard.getKeys();
        mKeys = keys.toArray(new SecureKeyboard.Key[keys.size()]);
        mKeyboardDrawer.setKeyboard(mKeyboard);
        // Sets the drawer's change flag and invalidates every key, so the next onDraw repaints the
        // whole new layout.
        mKeyboardDrawer.mKeyboardChanged = true;
        mKeyboardDrawer.invalidateAllKeys();

        if (mKeyboard.getJoystick() != null) {
            // The joystick drawer gets the plugin's IME proxy only if setPlugin ran before this;
            // otherwise it gets null.
            mJoystickDrawer = new JoystickDrawer(getContext(), mPlugin == null ? null : mPlugin.getServiceImeProxy(), mKeyboard.getJoystick());
            mJoystickDrawer.setSkin(mSkin);
        } else {
            mJoystickDrawer = null;
        }
    }

    /**
     * With no keyboard only the padding is measured. Otherwise the width is the largest of
     * keyboard minimum width plus horizontal padding, mDisplayWidth and the spec size, and the
     * height comes from the keyboard alone, ignoring the height spec. Example: min width 1000 +
     * padding 20, display width 1080, spec 1040 gives 1080.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mKeyboard == null) {
            setMeasuredDimension(getPaddingLeft() + getPaddingRight(), getPaddingTop()
                    + getPaddingBottom());
        } else {
            int width = Math.max(Math.max(
                    mKeyboard.getMinWidth() + getPaddingLeft() + getPaddingRight(),
                    mDisplayWidth), MeasureSpec.getSize(widthMeasureSpec));
            // The chosen width already includes the spec size, so this logs only when the spec was
            // smaller than the chosen width.
            if (MeasureSpec.getSize(widthMeasureSpec) < width + 10) {
                int badWidth = MeasureSpec.getSize(widthMeasureSpec);
                if (badWidth != width) {
                    Log.i(TAG, "ignoring unexpected width=" + badWidth);
                }
            }
            setMeasuredDimension(width, mKeyboard.getHeight() + getPaddingTop()
                    + getPaddingBottom());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return onTouchEvent(event, false);
    }

    /**
     * ObjectAnimator reaches this setter through the property name "moveX", so renaming it breaks
     * the swipe animations.
     */
    public void setMoveX(int newValue) {
        mMoveX = newValue;
        invalidate();
    }

    public boolean onTouchEvent(MotionEvent me, boolean continuing) {

        final int action = me.getActionMasked();
        long eventTime = me.getEventTime();
        // Reads the pointer that changed, which matters for POINTER_DOWN and POINTER_UP; for MOVE
        // the index is 0, so the coordinates and id are those of the first pointer.
        final int index = me.getActionIndex();
        final int pointerID = me.getPointerId(index);
        Logger.d("Action Index: %d Pointer ID: %d", index, pointerID);
        int x = (int) me.getX(index);
        int y = (int) me.getY(index);

        // The swipe listener sees every event, including the ones consumed by the branches below.
        mSwipeTouchListener.onTouch(this, me);

        // This check must come before mPointerX and mPointerY are updated, because the space-key
        // action computes its deltas from the previous values.
        if (mInLongPress && mPressedKey.mKeyLongAction != null) {
            return mPressedKey.mKeyLongAction.handleEvent(me);
        }
        mPointerX = x;
        mPointerY = y;
        if (mPopupKeyboard != null && mPopupKeyboard.isShowing()) {
            // MotionEvent.obtain in the mapper creates a new event, which is recycled here once
            // the popup view has handled it.
            MotionEvent lEvent = mapEventForPopupKeyboard(me);
            mPopupKeyboardHolder.onTouchEvent(lEvent);
            lEvent.recycle();
            return true;
        }
        if (mJoystickDrawer != null && mJoystickDrawer.onTouchEvent(me)) {
            postInvalidate();
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Both the first and any later pointer start fresh tracking, so a second finger
                // takes over as the pressed key and swipe origin.
                mDownPointerID = pointerID;
                mDownX = mPointerX;
                mDownY = mPointerY;
                mIgnoreMove = false;
                if (mPressedKey != null) {
                    invalidateKey(getKeyIndex(mPressedKey));
                }
                mPressedKey = findKey(x, y);
                if (mPressedKey != null) {
                    mPressedKey.onPressed();
                    // Resets the key to its first code before any feedback, preview or timers
                    // start.
                    mPressedKey.selectFirstCode();
                    if (mPlugin != null) {
                        mPlugin.getServiceImeProxy().performKeyFeedback();
                    }
                    if (mPressedKey.isShowPreview()) {
                        showKey(mPressedKey, 0);
                    }
                    if (mPressedKey.repeatable) {
                        startRepeatTimer(mPressedKey, REPEAT_DELAY, true);
                    }
                    // Scheduled even for repeatable keys; it fires only if no up, cancel or key
                    // change removes it within 500 ms.
                    startLongPressTimer(mPressedKey);
                    invalidateKey(getKeyIndex(mPressedKey));
                }
                onDownEvent(x, y, eventTime);
                break;
            case MotionEvent.ACTION_MOVE:
                // diffX is positive when the finger has moved left of the down point, which slides
                // the next keyboard in. Example: down at x=600, now x=250 gives diffX 350, over
                // the 300 threshold, so a swipe starts.
                int diffX = mDownX - mPointerX;
                int absdiffX = Math.abs(mDownX - mPointerX);
                if (mMoving) {
                    mMoveX = diffX;
                    invalidate();
                    return true;
                }
                // A swipe needs the preference on (default true), more than SWIPE_TRESHHOLD px of
                // horizontal travel and the same pointer that went down. Starting one cancels
                // every timer and popup and releases the key without sending it.
                if (SettingsProvider.get(getContext()).getBoolean("pref_keyboard_swipe", true) && absdiffX > SWIPE_TRESHHOLD && pointerID == mDownPointerID) {
                    mMoving = true;
                    mMoveX = diffX;
                    stopLongPressTimer();
                    stopRepeatTimer();
                    hideKeyPopup();
                    hideKeyPreview(100);
                    if (mPressedKey != null) {
                        mPressedKey.onReleased(true);
                        mPressedKey = null;
                    }
                    return true;
                }
                if (mPopupKeyboard != null && mPopupKeyboard.isShowing()) {
                    break;
                }
                // Sliding onto a different key moves the press there; the old key is released and
                // its repeat stopped, but it is never sent.
                SecureKeyboard.Key lNewKey = findKey(x, y);
                if (lNewKey != null && mPressedKey != null && !lNewKey.equals(mPressedKey)) {
                    if (mPressedKey.isPressed()) {
                        mPressedKey.onReleased(true);
                    }
                    stopRepeatTimer();
                    moveToNewKey(lNewKey);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mIgnoreMove = false;
                mPointerX = 0;
                mPointerY = 0;
                if (mMoving) {
                    // The swipe commits only past half the view width. Example with width 1080:
                    // mMoveX 600 > 540 goes to the next language, while -300 springs back to the
                    // current keyboard.
                    if (mMoveX < -getMeasuredWidth() / 2) {
                        switchToPrevWithAnimation();
                    } else if (mMoveX > getMeasuredWidth() / 2) {
                        switchToNextWithAnimation();
                    } else {
                        backToCurrentWithAnimation();
                    }
                    return true;
                }
                stopRepeatTimer();
                if (mPressedKey != null) {
                    // The key learns whether the finger lifted inside it; it is sent unless a
                    // long-press action took over. The preview then hides after 100 ms and any
                    // popup keyboard closes.
                    mPressedKey.onReleased(mPressedKey.isInside(x, y));
                    if (!mInLongPress) {
                        sendKey(mPressedKey, false);
                    }
                    invalidateKey(getKeyIndex(mPressedKey));
                    mPressedKey = null;
                    hideKeyPreview(100);
                    hideKeyPopup();
                    stopLongPressTimer();
                }
                onUpEvent(x, y, eventTime);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel clears the down point and swipe flag and stops all pending work. mMoveX
                // and mPressedKey are left as they are; the key is only redrawn.
                mDownX = 0;
                mDownY = 0;
                mMoving = false;
                stopLongPressTimer();
                hideKeyPreview(100);
                hideKeyPopup();
                stopRepeatTimer();
                onCancelEvent(x, y, eventTime);
                if (mPressedKey != null) {
                    invalidateKey(getKeyIndex(mPressedKey));
                }
                break;
        }
        return true;
    }

    /**
     * Animates mMoveX back to 0 over 200 ms through setMoveX. mMoving stays true until the
     * animation ends, when all swipe state is reset.
     */
    private void backToCurrentWithAnimation() {
        ObjectAnimator lObjectAnimator = ObjectAnimator.ofInt(this, "moveX", mMoveX, 0);
        lObjectAnimator.setDuration(200);
        lObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mDownX = 0;
                mDownY = 0;
                mMoving = false;
                mMoveX = 0;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lObjectAnimator.start();
    }

    /**
     * Acts only during a swipe, and clears mMoving first so a second call does nothing. It
     * animates until the previous layout fills the view, then resets the offset and asks the
     * plugin for the previous language.
     */
    public void switchToPrevWithAnimation() {
        if (mMoving) {
            mMoving = false;
            ObjectAnimator lObjectAnimator = ObjectAnimator.ofInt(this, "moveX", mMoveX, -getMeasuredWidth());
            lObjectAnimator.setDuration(200);
            lObjectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    mDownX = 0;
                    mDownY = 0;
                    mMoving = false;
                    mMoveX = 0;
                    // The previous language is chosen relative to mCurrentLanguage as it stands
                    // when the animation ends.
                    Language next = LanguageHelper.pickPrevLanguage(mLanguages, mCurrentLanguage);
                    if (mPlugin != null) {
                        mPlugin.changeLanguage(next);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            lObjectAnimator.start();
        }
    }

    /**
     * Mirror of switchToPrevWithAnimation: animates to +width, where the next layout fills the
     * view, then asks the plugin for the next language.
     */
    public void switchToNextWithAnimation() {
        if (mMoving) {
            mMoving = false;
            ObjectAnimator lObjectAnimator = ObjectAnimator.ofInt(this, "moveX", mMoveX, getMeasuredWidth());
            lObjectAnimator.setDuration(200);
            lObjectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    mDownX = 0;
                    mDownY = 0;
                    mMoving = false;
                    mMoveX = 0;
                    Language next = LanguageHelper.pickNextLanguage(mLanguages, mCurrentLanguage);
                    if (mPlugin != null) {
                        mPlugin.changeLanguage(next);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            lObjectAnimator.start();
        }
    }

    /**
     * Converts the event into window coordinates and tests them against the popup's rectangle.
     * Inside, it subtracts the popup origin; outside, it pins the point 10 px inside the nearest
     * edge so a finger that strays off still lands on an edge key. Example: window offset y 1200,
     * popup top 1100, height 300, event y 50 gives window y 1250 and mapY 150. Only one pointer is
     * carried over, and the caller must recycle the result.
     */
    private MotionEvent mapEventForPopupKeyboard(MotionEvent pMe) {
        calcWindowOffset();
        int mapY = (int) pMe.getY();
        int mapX = (int) pMe.getX();
        int x = ((int) pMe.getX()) + mOffsetInWindow[0];
        int y = ((int) pMe.getY()) + mOffsetInWindow[1];
        if (y < mPopupPreviewY) {
            mapY = 10;
        } else if (y > mPopupPreviewY + mPopupKeyboardHolder.getMeasuredHeight()) {
            mapY = mPopupKeyboardHolder.getMeasuredHeight() - 10;
        } else {
            mapY -= mPopupPreviewY - mOffsetInWindow[1];
        }
        if (x < mPopupPreviewX) {
            mapX = 10;
        } else if (x > mPopupPreviewX + mPopupKeyboardHolder.getMeasuredWidth()) {
            mapX = mPopupKeyboardHolder.getMeasuredWidth() - 10;
        } else {
            mapX -= mPopupPreviewX - mOffsetInWindow[0];
        }
        return MotionEvent.obtain(pMe.getDownTime(), pMe.getEventTime(), pMe.getAction(), mapX, mapY, pMe.getMetaState());
    }

    /**
     * arg1 carries whether this is the first repeat and obj carries the key, which the handler
     * passes back to sendKey.
     */
    private void startRepeatTimer(SecureKeyboard.Key pPressedKey, long delayMillis, boolean first) {
        mEventHandler.sendMessageDelayed(Message.obtain(mEventHandler, MESSAGE_KEY_REPEAT, first ? 1 : 0, 0, pPressedKey), delayMillis);
    }

    /**
     * Removes every pending repeat message, whichever key it was for.
     */
    private void stopRepeatTimer() {
        mEventHandler.removeMessages(MESSAGE_KEY_REPEAT);
    }

    /**
     * Order matters: the old key's popups and long-press timer are cleared and it is redrawn
     * before the new key is pressed. The long-press timer and preview restart only when the new
     * key shows a preview, so a key without one gets no long press when reached by sliding.
     */
    private void moveToNewKey(SecureKeyboard.Key pNewKey) {
        hideKeyPopup();
        hideKeyPreview(100);
        stopLongPressTimer();
        invalidateKey(getKeyIndex(mPressedKey));
        mPressedKey = pNewKey;
        mPressedKey.onPressed();
        mPressedKey.selectFirstCode();
        invalidateKey(getKeyIndex(mPressedKey));
        if (pNewKey.isShowPreview()) {
            startLongPressTimer(pNewKey);
            showKey(pNewKey, 0);
        }
    }

    private void stopLongPressTimer() {
        mEventHandler.removeMessages(MESSAGE_LONG_PRESS);
    }

    /**
     * Any earlier long press is cancelled first, so at most one is ever pending; keys without a
     * long press get none.
     */
    private void startLongPressTimer(SecureKeyboard.Key pPressedKey) {
        stopLongPressTimer();
        if (pPressedKey.hasLongPress()) {
            mEventHandler.sendMessageDelayed(Message.obtain(mEventHandler, MESSAGE_LONG_PRESS, pPressedKey), mLongPressDelayed);
        }
    }

    /**
     * hideKeyPreview removes a hide still pending from an earlier release, so it cannot close this
     * preview later. With delay 0 the new hide is queued ahead of the show message on the same
     * handler, which then reopens the preview.
     */
    private void showKey(SecureKeyboard.Key pPressedKey, int delay) {
        invalidateKey(getKeyIndex(pPressedKey));
        hideKeyPreview(delay);
        mEventHandler.sendMessage(Message.obtain(mEventHandler, MESSAGE_KEY_PREVIEW_SHOW, pPressedKey));
    }

    /**
     * Identity search over mKeys; it returns -1 when the key is not part of the current snapshot.
     */
    private int getKeyIndex(SecureKeyboard.Key pPressedKey) {
        int index = 0;
        for (SecureKeyboard.Key lKey : mKeys) {
            if (lKey == pPressedKey) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * The popup window and text view are built once and reused; the popup is not touchable, so it
     * never takes touches from the keyboard.
     */
    private void showPressedKey(SecureKeyboard.Key pKey) {
        if (mPreviewPopup == null) {
            mPreviewPopup = new PopupWindow();
            mPreviewPopup.setBackgroundDrawable(new BitmapDrawable());
            mPreviewPopupText = (TextView) LayoutInflater.from(getContext()).inflate(mKeyboard.getPopupTextRes(), null);
            mPreviewPopupText.setBackgroundDrawable(mPressedKeyBackground);
            mPreviewPopup.setTouchable(false);
            mPreviewPopup.setContentView(mPreviewPopupText);
        }

        // The skin's tint is applied to the shared default background on every preview, even when
        // the key has its own previewBg.
        int color = mSkin.getKeyAnchorTintColor();
        mPressedKeyBackground.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        Rect lBackgroundPadding = new Rect();
        mPressedKeyBackground.getPadding(lBackgroundPadding);

        if (pKey.previewBg != null) {
            mPreviewPopupText.setBackgroundDrawable(pKey.previewBg);
        } else {
            mPreviewPopupText.setBackgroundDrawable(mPressedKeyBackground);
        }

        String text = formatKeyCodes(pKey);
        mPreviewPopupText.setText(text);
        mPreviewPopupText.setTextColor(mSkin.getKeyAnchorTextColor());
        // An unspecified measure gives the text's natural width, which can widen the popup past
        // the background.
        mPreviewPopupText.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        calculatePopupBounds(pKey);
        Rect lBounds = mPressedKeyBackground.getBounds();
        // Example: key x=100, y=300, width 80, height 120; background side padding 10+10 and top
        // 8; key padding top+bottom 10; intrinsic height 200; text 60 wide. Then width = max(100,
        // 60) = 100, x = 100 - (100-80)/2 = 90, and y = 300 - 200 + 120 + 10 + 8 = 238.
        int popupWidth = Math.max(lBounds.width(), mPreviewPopupText.getMeasuredWidth());
        int popupHeight = lBounds.height();
        int popupPreviewX = pKey.x - (popupWidth - pKey.width) / 2;
        Rect lKeyPadding = new Rect();
        mSkin.getKeyPadding(pKey, lKeyPadding);
        int popupPreviewY = pKey.y - popupHeight + pKey.height + lKeyPadding.top + lKeyPadding.bottom + lBackgroundPadding.top;
        calcWindowOffset();
        popupPreviewX += mOffsetInWindow[0];
        popupPreviewY += mOffsetInWindow[1];
        // While the preview is already open, for example when sliding between keys, it is moved
        // and resized instead of being shown again.
        if (mPreviewPopup.isShowing()) {
            mPreviewPopup.update(popupPreviewX, popupPreviewY, popupWidth, popupHeight);
        } else {
            mPreviewPopup.setWidth(popupWidth);
            mPreviewPopup.setHeight(popupHeight);
            // The preview is anchored to mPopupParent, so setPopupParent must have been called
            // before the first preview.
            mPreviewPopup.showAtLocation(mPopupParent, Gravity.NO_GRAVITY, popupPreviewX, popupPreviewY);
        }
    }

    private void calcWindowOffset() {
        if (mOffsetInWindow == null) {
            mOffsetInWindow = new int[2];
            getLocationInWindow(mOffsetInWindow);
        }
    }

    /**
     * Sets the shared background's bounds to the key width plus its side padding and its intrinsic
     * height; showPressedKey reads these bounds right after.
     */
    private void calculatePopupBounds(SecureKeyboard.Key pKey) {
        Rect lPaddings = new Rect();
        mPressedKeyBackground.getPadding(lPaddings);
        mPressedKeyBackground.setBounds(0, 0, pKey.width + lPaddings.left + lPaddings.right, mPressedKeyBackground.getIntrinsicHeight());
        Log.d(TAG, "Paddings");
    }

    /**
     * Called from init during construction; the value it returns supplies the popup keyboard's
     * size, layout, background and offsets.
     */
    protected abstract IPopupDisplay getPopupDisplay();

    /**
     * A dead key's label gets a leading space and is NFC-normalized, so a standalone mark has a
     * base character to sit on. Other keys show their label, or empty text when the label is null.
     */
    private String formatKeyCodes(SecureKeyboard.Key pKey) {
        String text;
        if (pKey.isDeadKey()) {
            text = " " + pKey.label.toString();
            return Normalizer.normalize(text, Normalizer.Form.NFC);
        } else {
            return pKey.label == null ? "" : pKey.label.toString();
        }

    }

    /**
     * Replaces any pending hide with one that fires after delay ms.
     */
    private void hideKeyPreview(int delay) {
        mEventHandler.removeMessages(MESSAGE_KEY_PREVIEW_HIDE);
        mEventHandler.sendMessageDelayed(Message.obtain(mEventHandler, MESSAGE_KEY_PREVIEW_HIDE, null), delay);
    }

    /**
     * The holder is told it is closing before its window is dismissed. mPopupKeyboard keeps its
     * reference, so later isShowing checks just return false.
     */
    private void hideKeyPopup() {
        if (mPopupKeyboard != null) {
            mPopupKeyboardHolder.closing();
            mPopupKeyboard.dismiss();
        }
    }

    /**
     * Hit-tests only the keyboard's nearby candidates. A key that contains the point wins, and if
     * several do the last in candidate order wins; otherwise the candidate with the smallest
     * squared distance wins. Example: a point in a gap 400 and 900 squared px from two keys picks
     * the first. It returns null when there are no candidates.
     */
    private SecureKeyboard.Key findKey(int x, int y) {
        SecureKeyboard.Key[] keys = mKeys;
        int primaryIndex = -1;
        int[] nearestKeyIndices = mKeyboard.getNearestKeys(x, y);
        final int keyCount = nearestKeyIndices.length;
        final int[] nearestKeysDist2 = new int[keyCount];
        Arrays.fill(nearestKeysDist2, Integer.MAX_VALUE);
        int closestKeyDist2 = Integer.MAX_VALUE;
        int closestKeyIndex = -1;
        for (int i = 0; i < keyCount; i++) {
            SecureKeyboard.Key key = keys[nearestKeyIndices[i]];
            int dist = key.squaredDistanceFrom(x, y);
            boolean isInside = key.isInside(x, y);
            if (isInside) {
                primaryIndex = nearestKeyIndices[i];
            }
            if (dist < closestKeyDist2) {
                closestKeyDist2 = dist;
                closestKeyIndex = nearestKeyIndices[i];
            }
        }

        if (primaryIndex == -1) {
            primaryIndex = closestKeyIndex;
        }
        return primaryIndex >= 0 && primaryIndex < keys.length ? keys[primaryIndex] : null;
    }

    /**
     * Sorts the nearby candidate indices by squared distance from the point and returns each one's
     * first code, nearest first; sendKey passes this array as the keyCodes of onKey.
     */
    private int[] findNearestKey(final int x, final int y) {
        findKey(x, y);
        int[] indexes = mKeyboard.getNearestKeys(x, y);
        List<Integer> codes = new LinkedList<>();
        for (int i = 0; i < indexes.length; i++) {
            codes.add(indexes[i]);
        }
        Collections.sort(codes, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return mKeys[lhs].squaredDistanceFrom(x, y) - mKeys[rhs].squaredDistanceFrom(x, y);
            }
        });
        int[] keyCodes = new int[codes.size()];
        for (int i = 0; i < keyCodes.length; i++) {
            keyCodes[i] = mKeys[codes.get(i)].codes[0];
        }
        return keyCodes;
    }

    private void onCancelEvent(int pX, int pY, long pEventTime) {

    }

    private void onUpEvent(int pX, int pY, long pEventTime) {

    }

    private void onDownEvent(int pX, int pY, long pEventTime) {

    }

    /**
     * The background is drawn unshifted at full size. Each layout then gets its own translation
     * between save and restore. Example: width 1080, mMoveX 300 puts the current layout at -300,
     * the next at 780 and the previous at -1380, off screen.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Drawable bg = mKeyboardDrawer.getSkin().getBackgroundDrawable();

        if (bg != null) {
            bg.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            bg.draw(canvas);
        }
        canvas.save();
        canvas.translate(-mMoveX, 0);
        mKeyboardDrawer.onDraw(canvas);
        if (mJoystickDrawer != null) {
            mJoystickDrawer.draw(canvas);
        }
        canvas.restore();
        canvas.save();
        canvas.translate(getMeasuredWidth() - mMoveX, 0);
        mNextKeyboardDrawer.onDraw(canvas);
        canvas.restore();
        canvas.save();
        canvas.translate(-getMeasuredWidth() - mMoveX, 0);
        mPrevKeyboardDrawer.onDraw(canvas);
        canvas.restore();
    }

    /**
     * The drawer marks the key and returns it, or null. Only that key's rectangle, shifted by the
     * view padding, is then redrawn.
     */
    public void invalidateKey(int keyIndex) {
        SecureKeyboard.Key lKey = mKeyboardDrawer.invalitateKey(keyIndex);
        if (lKey != null) {
            invalidate(lKey.x + getPaddingLeft(), lKey.y + getPaddingTop(),
                    lKey.x + lKey.width + getPaddingLeft(), lKey.y + lKey.height + getPaddingTop());
        }
    }

    /**
     * This does nothing if the key has no popup keys. A synthetic down is sent at the current
     * pointer so the popup key under the finger is pressed at once. It must come after the popup
     * is placed and shown, because the mapping uses its position and the popup keyboard view
     * handles touches only once it is in a window.
     */
    private void displayPopupKeyboard(SecureKeyboard.Key pKey) {
        // The single-key preview is hidden at once so it does not cover the popup keyboard.
        hideKeyPreview(0);
        Keyboard lPopupKeyboard = pKey.getPopupKeyboard(getContext(), 0);
        if (lPopupKeyboard == null || lPopupKeyboard.getKeys().size() == 0) {
            return;
        }
        // The display computes its size for this key before the popup width and height are read
        // from it.
        mPopupDisplay.calcSize(pKey);
        mPopupKeyboard = new PopupWindow();
        mPopupKeyboard.setBackgroundDrawable(new BitmapDrawable());
        mPopupKeyboard.setWidth(mPopupDisplay.getWidth(lPopupKeyboard));
        mPopupKeyboard.setHeight(mPopupDisplay.getHeight(lPopupKeyboard));
        LinearLayout wrapper = new LinearLayout(getContext());
        mPopupKeyboardHolder = (PopupKeyboardView) LayoutInflater.from(getContext()).inflate(mPopupDisplay.getPopupKeyboardResID(), null);
        mPopupKeyboardHolder.setSkin(mSkin);
        // Choosing a popup key closes the popup and reports the code to the same listener that
        // receives normal keys.
        mPopupKeyboardHolder.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onPress(int primaryCode) {

            }

            @Override
            public void onRelease(int primaryCode) {

            }

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                hideKeyPopup();
                if (mOnKeyboardActionListener != null) {
                    mOnKeyboardActionListener.onKey(primaryCode, keyCodes);
                }
                Logger.d("onKey %d", primaryCode);
            }

            @Override
            public void onText(CharSequence text) {

            }

            @Override
            public void swipeLeft() {

            }

            @Override
            public void swipeRight() {

            }

            @Override
            public void swipeDown() {

            }

            @Override
            public void swipeUp() {

            }
        });
        mPopupKeyboardHolder.setPopupParent(this);
        mPopupKeyboardHolder.setKeyboard(lPopupKeyboard);
        // The holder is measured to exactly the popup keyboard's minimum width and height before
        // it is placed in the wrapper.
        mPopupKeyboardHolder.measure(MeasureSpec.makeMeasureSpec(lPopupKeyboard.getMinWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lPopupKeyboard.getHeight(), MeasureSpec.EXACTLY));
        wrapper.addView(mPopupKeyboardHolder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        wrapper.setBackgroundDrawable(mPopupDisplay.getBackground());
        mPopupKeyboard.setContentView(wrapper);
        int popupWidth = mPopupKeyboard.getWidth();
        int popupHeight = mPopupKeyboard.getHeight();
        // Centers the popup on the key with its bottom at the key's bottom, then pulls it back
        // inside the right edge only. Example: view width 1080, popup 400, key x 900, width 100
        // gives 750, and 750 + 400 > 1080 moves it to 680.
        mPopupPreviewX = pKey.x - (popupWidth - pKey.width) / 2;
        mPopupPreviewY = pKey.y - popupHeight + pKey.height;
        if (mPopupPreviewX + mPopupKeyboard.getWidth() > getMeasuredWidth()) {
            mPopupPreviewX = getMeasuredWidth() - mPopupKeyboard.getWidth();
        }

        calcWindowOffset();
        mPopupPreviewX += mOffsetInWindow[0];
        mPopupPreviewY += mOffsetInWindow[1];
        // The display's offsets are added after the window offset, so the stored origin is exactly
        // where the window is shown, which is what the touch remapping needs.
        mPopupPreviewX += mPopupDisplay.getPopupOffsetX();
        mPopupPreviewY += mPopupDisplay.getPopupOffsetY();
        mPopupKeyboard.showAtLocation(this, Gravity.NO_GRAVITY, mPopupPreviewX, mPopupPreviewY);
        long now = System.currentTimeMillis();
        MotionEvent down = mapEventForPopupKeyboard(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, mPointerX, mPointerY, 0));
        mPopupKeyboardHolder.onTouchEvent(down);
        down.recycle();
        Log.d("Popup", "PopupCreated");
        return;
    }

    /**
     * Builds a string with one char per code; each int code is narrowed to 16 bits by the cast.
     */
    private String formatKeySubCodes(SecureKeyboard.Key pKey) {
        StringBuilder lStringBuilder = new StringBuilder();
        for (int i : pKey.codes) {
            lStringBuilder.append((char) i);
        }
        return lStringBuilder.toString();
    }

    /**
     * Requires a keyboard from setKeyboard.
     */
    public boolean isShifted() {
        return mKeyboard.isShifted();
    }

    /**
     * The drawer is updated only when the keyboard reports that its shift state actually changed.
     */
    public void setShifted(boolean pNewState) {
        if (mKeyboard.setShifted(pNewState)) {
            mKeyboardDrawer.setShifted(pNewState);
        }
    }

    public int getDisplayWidth() {
        return mDisplayWidth;
    }

    /**
     * Lower bound for the measured width in onMeasure.
     */
    public void setDisplayWidth(int pDisplayWidth) {
        mDisplayWidth = pDisplayWidth;
    }

    /**
     * Window anchor for the single-key preview popup.
     */
    public void setPopupParent(View pPopupParent) {
        mPopupParent = pPopupParent;
    }

    /**
     * The language-switch code changes language first and is still reported to the listener, along
     * with the codes of the keys nearest the key's center. The pRepeat flag is not read here.
     */
    private void sendKey(SecureKeyboard.Key pKey, boolean pRepeat) {
        switch (pKey.code) {
            case KEYCODE_LANGUAGE_SWITCH:
                switchToNextLanguage();
                break;
            default:
        }
        if (mOnKeyboardActionListener != null) {
            mOnKeyboardActionListener.onKey(pKey.code, findNearestKey(pKey.x + pKey.width / 2, pKey.y + pKey.height / 2));
        }
    }

    /**
     * The next language is chosen relative to mCurrentLanguage; nothing changes unless a plugin is
     * set.
     */
    private void switchToNextLanguage() {
        Language next = LanguageHelper.pickNextLanguage(mLanguages, mCurrentLanguage);
        if (mPlugin != null) {
            mPlugin.changeLanguage(next);
        }
    }

    /**
     * Set this before setKeyboard so the joystick drawer gets the plugin's IME proxy.
     */
    public void setPlugin(IKeyboardPlugin pPlugin) {
        mPlugin = pPlugin;
    }

    /**
     * Marks each shift key as checked or unchecked, skipping negative indices. Only key state
     * changes here; no redraw is requested.
     */
    public void setCapsLock(boolean pCapsLock) {
        mCapsLock = pCapsLock;
        for (int index : mKeyboard.getShiftKeyIndices()) {
            if (index >= 0) {
                SecureKeyboard.Key lKey = mKeyboard.getKeys().get(index);
                lKey.checked = pCapsLock;
            }
        }
    }

    /**
     * Same refresh as the current keyboard gets in setKeyboard, applied to the drawer painted to
     * the right during swipes.
     */
    public void setNextKeyboard(LatinKeyboard pNextKeyboard) {
        mNextKeyboard = pNextKeyboard;
        mNextKeyboardDrawer.setKeyboard(mNextKeyboard);
        mNextKeyboardDrawer.mKeyboardChanged = true;
        mNextKeyboardDrawer.invalidateAllKeys();
    }

    public void setPrevKeyboard(LatinKeyboard pPrevKeyboard) {
        mPrevKeyboard = pPrevKeyboard;
        mPrevKeyboardDrawer.setKeyboard(mPrevKeyboard);
        mPrevKeyboardDrawer.mKeyboardChanged = true;
        mPrevKeyboardDrawer.invalidateAllKeys();
    }

    /**
     * Passed to all three drawers and to any current joystick drawer; setKeyboard also hands mSkin
     * to each joystick drawer it creates later.
     */
    public void setSkin(BaseKeyboardSkin pSkin) {
        mSkin = pSkin;
        mKeyboardDrawer.setSkin(pSkin);
        mNextKeyboardDrawer.setSkin(pSkin);
        mPrevKeyboardDrawer.setSkin(pSkin);
        if (mJoystickDrawer != null) {
            mJoystickDrawer.setSkin(pSkin);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that built the view. Every message carries its key in obj, or null for hides.
     */
    private class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SecureKeyboard.Key lKey = (SecureKeyboard.Key) msg.obj;
            switch (msg.what) {
                case MESSAGE_LONG_PRESS:
                    // A key's own long action runs first and its result sets long-press mode.
                    // Otherwise the popup keyboard opens only while the preview is showing, so
                    // keys without a preview never open one from here.
                    if (lKey.mKeyLongAction != null) {
                        mInLongPress = lKey.mKeyLongAction.onLongPress();
                    } else if (mPreviewPopup != null && mPreviewPopup.isShowing()) {
                        displayPopupKeyboard(lKey);
                    }
                    break;
                case MESSAGE_KEY_PREVIEW_SHOW:
                    showPressedKey(lKey);
                    break;
                case MESSAGE_KEY_PREVIEW_HIDE:
                    if (mPreviewPopup != null)
                        mPreviewPopup.dismiss();
                    break;
                case MESSAGE_KEY_REPEAT:
                    // Sends the key, then schedules the next repeat at 100 ms; this goes on until
                    // stopRepeatTimer removes the pending message on release, cancel, swipe or
                    // moving to another key.
                    sendKey(lKey, msg.arg1 == 1);
                    startRepeatTimer(lKey, REPEAT_DELAY / 5, false);
                    break;
            }
        }
    }

}
