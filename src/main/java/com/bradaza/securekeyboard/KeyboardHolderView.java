/*
 * Hosts the input method's view stack: a whole holder with its background view, a toolbar area, a
 * back button, a progress bar, a suggestion strip, the keyboard area and a plugin slot, all looked
 * up once inflation finishes. Callers swap content into each area through the set...View methods,
 * which first detach the view from any old parent. The service set through
 * setOnKeyboardActionListener decides fullscreen mode, and that mode changes how onMeasure and
 * onLayout size and place the holder. A skin recolors the back icon, the toolbar background and
 * both progress drawables.
 */
package com.bradaza.securekeyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pridevik.Logger;
import com.bradaza.securekeyboard.service.SecureInputIME;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;

import me.zhanghai.android.materialprogressbar.HorizontalProgressDrawable;
import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable;

public class KeyboardHolderView extends RelativeLayout {

    private final static String LOG_TAG = KeyboardHolderView.class.getSimpleName();

    private ViewGroup mToolbarLayout;
    private ViewGroup mSuggestionLayout;
    private ViewGroup mKeyboardLayout;
    private ViewGroup mWholeHolder;
    private ViewGroup mToolbarHolder;
    private ViewGroup mPluginHolder;
    /**
     * Only asked whether the service is in fullscreen mode; while it is null the view is never
     * treated as fullscreen.
     */
    private SecureInputIME mOnKeyboardActionListener;
    private ProgressBar mProgress;
    private ImageView mBackButton;
    private OnBackButtonPressed mListener;
    /**
     * Largest height measure spec size seen so far; it never shrinks, so outside fullscreen the
     * view keeps reporting the tallest height it has been offered.
     */
    private int mMaxHeight;
    private View mWholeBG;
    private HorizontalProgressDrawable mHorizontalProgressDrawable;
    private IndeterminateHorizontalProgressDrawable mIndeterminateHorizontalProgressDrawable;

    public KeyboardHolderView(Context context) {
        super(context);
        init(context);
    }

    public KeyboardHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KeyboardHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KeyboardHolderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context pContext) {
    }

    /**
     * Child views from the layout only exist after inflation, so the lookups and drawable setup
     * run here rather than in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bind();
    }

    private void bind() {
        mWholeHolder = (ViewGroup) findViewById(R.id.whole_holder);
        mWholeBG = findViewById(R.id.whole_bg);
        mToolbarHolder = (ViewGroup) findViewById(R.id.toolbar_holder);
        mKeyboardLayout = (ViewGroup) findViewById(R.id.keyboard_keyboard_layout);
        mSuggestionLayout = (ViewGroup) findViewById(R.id.keyboard_suggestion_layout);
        mToolbarLayout = (ViewGroup) findViewById(R.id.keyboard_tools_layout);
        mPluginHolder = (ViewGroup) findViewById(R.id.plugin_holder);
        mProgress = (ProgressBar) findViewById(R.id.plugin_progress);
        mIndeterminateHorizontalProgressDrawable = new IndeterminateHorizontalProgressDrawable(getContext().getApplicationContext());
        // The track is hidden and intrinsic padding turned off, so only the bar itself draws,
        // flush with the progress bar bounds.
        mIndeterminateHorizontalProgressDrawable.setShowTrack(false);
        mIndeterminateHorizontalProgressDrawable.setUseIntrinsicPadding(false);
        mProgress.setIndeterminateDrawable(mIndeterminateHorizontalProgressDrawable);

        mHorizontalProgressDrawable = new HorizontalProgressDrawable(getContext().getApplicationContext());
        mHorizontalProgressDrawable.setShowTrack(false);
        mHorizontalProgressDrawable.setUseIntrinsicPadding(false);
        mProgress.setProgressDrawable(mHorizontalProgressDrawable);

        mBackButton = (ImageView) findViewById(R.id.toolbar_back);

        if(mBackButton != null){
            // The listener is read at click time, so setOnBackPressedListener works whether it is
            // called before or after inflation.
            mBackButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mListener != null) {
                        mListener.onBackPressed();
                    }
                }
            });
        }

        if (mProgress != null) {
            mProgress.setVisibility(GONE);
        }
    }

    /**
     * pProgress is only drawn when pIndeterminate is false; the indeterminate drawable animates on
     * its own and ignores the value.
     */
    public void updateProgress(boolean pVisible, boolean pIndeterminate, int pProgress) {
        mProgress.setVisibility(pVisible ? VISIBLE : GONE);
        mProgress.setIndeterminate(pIndeterminate);
        mProgress.setProgress(pProgress);

    }

    public void setOnKeyboardActionListener(SecureInputIME pOnKeyboardActionListener) {
        mOnKeyboardActionListener = pOnKeyboardActionListener;
    }

    /**
     * Detaching first is required because addView throws IllegalStateException for a view that
     * still has a parent.
     */
    public void setKeyboardView(View view, int pHeight) {
        detachView(view);

        mKeyboardLayout.removeAllViews();

        // Width fills the keyboard area; pHeight is taken as an exact pixel height.
        ViewGroup.LayoutParams lLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pHeight);
        mKeyboardLayout.addView(view, lLayoutParams);
    }

    public void setToolbarView(View view) {
        detachView(view);

        mToolbarLayout.removeAllViews();
        mToolbarLayout.addView(view);
    }

    public void setSuggestionView(View view) {
        detachView(view);

        mSuggestionLayout.removeAllViews();
        mSuggestionLayout.addView(view);
    }

    private void detachView(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    public void setWholeBG(Drawable pWholeBG) {

        mWholeBG.setBackgroundDrawable(pWholeBG);

    }

    public void closing() {

    }

    public void setSubtypeOnSpaceKey(InputMethodSubtype pSubtype) {
        //TODO implement it
    }

    public void setOnBackPressedListener(OnBackButtonPressed listener) {
        mListener = listener;
    }

    public void showBackButton(boolean show) {
        mBackButton.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean handleBack() {
        return false;
    }

    /**
     * Writes the keyboard area's window position into pLoc, which needs at least two slots, then
     * moves pLoc[1] up by the suggestion strip and toolbar heights when each is VISIBLE, giving
     * the top of the whole stack. Example: keyboard at y=900 with a 100 px strip and a 120 px
     * toolbar gives pLoc[1]=680.
     */
    public void getRealLocation(int[] pLoc) {

        // To check offsets
        mKeyboardLayout.getLocationInWindow(pLoc);

        if (mSuggestionLayout.getVisibility() == VISIBLE) {
            pLoc[1] -= mSuggestionLayout.getMeasuredHeight();
        }

        if (mToolbarHolder.getVisibility() == VISIBLE) {
            pLoc[1] -= mToolbarHolder.getMeasuredHeight();
        }

        Logger.d("Space occupied: %d out %d", pLoc[1], getMeasuredHeight());

    }

    public void setToolbarVisible(boolean pToolbarVisible) {
        mToolbarHolder.setVisibility(pToolbarVisible ? VISIBLE : GONE);
    }

    public void setToolbarBackVisible(boolean pVisible) {
        mBackButton.setVisibility(pVisible ? VISIBLE : GONE);
    }

    /**
     * Empties the toolbar and suggestion areas and drops both backgrounds, but leaves the keyboard
     * view and the plugin slot untouched.
     */
    public void clear() {
        mToolbarLayout.removeAllViews();
        mSuggestionLayout.removeAllViews();
        mKeyboardLayout.setBackgroundDrawable(null);
        mWholeBG.setBackgroundDrawable(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Both heights come from the preceding measure pass: the holder's content height and this
        // view's own reported height.
        int usedHeight = mWholeHolder.getMeasuredHeight();
        int maxHeight = getMeasuredHeight();

        if (isFullScreen()) {
            // Fullscreen lays children out from this view's own origin and pins the holder to the
            // bottom edge: with bottom=1920 and a 700 px holder it spans y=1220 to 1920.
            super.onLayout(changed, 0, 0, getMeasuredWidth(), getMeasuredHeight());
            mWholeHolder.layout(0, bottom - mWholeHolder.getMeasuredHeight(), getMeasuredWidth(), bottom);
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }

        // Translation is reset to 0 except in fullscreen when the holder is taller than this view,
        // where any earlier offset is kept.
        if (!isFullScreen()) {
            mWholeHolder.setTranslationY(0);
        } else {
            if (usedHeight <= maxHeight) {
                mWholeHolder.setTranslationY(0);
            }
        }
    }

    private boolean isFullScreen() {
        // A null service means not fullscreen, so measure and layout passes before it is set run
        // the normal path.
        return mOnKeyboardActionListener == null ? false : mOnKeyboardActionListener.isFullscreenMode();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        return super.onApplyWindowInsets(insets);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (isFullScreen()) {
            // Children are measured against the full display size, then this view reports the
            // width it was offered but only the holder's measured height, so it covers just the
            // keyboard stack.
            super.onMeasure(MeasureSpec.makeMeasureSpec(getDisplay().getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getDisplay().getHeight(), MeasureSpec.EXACTLY));

            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            mMaxHeight = Math.max(mMaxHeight, height);
            setMeasuredDimension(width, mWholeHolder.getMeasuredHeight());

        } else {
            // Outside fullscreen the reported height is mMaxHeight, so specs of 800 then 600 still
            // yield 800.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            mMaxHeight = Math.max(mMaxHeight, height);
            setMeasuredDimension(width, mMaxHeight);
        }
    }

    /**
     * Adds the measured heights of the keyboard area and of the suggestion strip and toolbar when
     * each is VISIBLE, so it is only meaningful after a measure pass. Example: 600 + 100 + 120 =
     * 820, or 600 with both hidden.
     */
    public int getRealHeight() {
        int height = 0;

        height += mKeyboardLayout.getMeasuredHeight();

        if (mSuggestionLayout.getVisibility() == VISIBLE) {
            height += mSuggestionLayout.getMeasuredHeight();
        }

        if (mToolbarHolder.getVisibility() == VISIBLE) {
            height += mToolbarHolder.getMeasuredHeight();
        }
        return height;
    }

    /**
     * The tutorial replaces whatever the plugin slot held and fills it in both directions.
     */
    public void showTutorial(View pTutorial) {
        FrameLayout.LayoutParams lLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mPluginHolder.removeAllViews();
        mPluginHolder.addView(pTutorial, lLayoutParams);
    }

    public void hideTutorial() {
        mPluginHolder.removeAllViews();
    }

    /**
     * The back icon is tinted with the skin's accent color using SRC_ATOP, which recolors its
     * visible pixels while keeping their alpha; both progress drawables take the skin's tint
     * color.
     */
    public void setSkin(BaseKeyboardSkin pSkin) {
        Drawable lDrawable = getResources().getDrawable(R.drawable.ic_plugin_navigation_back);
        lDrawable.setColorFilter(pSkin.getAccentColor(), PorterDuff.Mode.SRC_ATOP);

        mBackButton.setImageDrawable(lDrawable);
        mToolbarHolder.setBackgroundDrawable(pSkin.getToolbarBackground());
        mIndeterminateHorizontalProgressDrawable.setTint(pSkin.getTintColor());
        mHorizontalProgressDrawable.setTint(pSkin.getTintColor());
    }

    public interface OnBackButtonPressed {
        public void onBackPressed();
    }

}
