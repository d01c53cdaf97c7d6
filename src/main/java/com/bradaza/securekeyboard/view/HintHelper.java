/*
 * Shows a popup over a seek bar that holds the current progress, or text from a Listener, and
 * keeps it lined up with the thumb. The constructor inflates the popup and watches the root view's
 * attach state. While the root is attached, each global layout pass hides the popup if the root is
 * not visible, or posts a show if it is. onProgressChanged changes the text and moves the popup.
 * The position comes from the Listener's width, max and thumb width, plus the root's padding and
 * height, so the Listener must be set before any show.
 */
package com.bradaza.securekeyboard.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.bradaza.securekeyboard.R;

/**
 * Handles Seekbar hints
 */

public class HintHelper {

    /**
     * Built on the thread that creates the helper. Shows go through it so that hidePopup can drop
     * any show still in the queue.
     */
    private Handler handler = new Handler();
    private PopupWindow mPopup;
    final View mRoot;
    private int mPopupOffset;
    private View mPopupView;
    private TriangleRectangleTextView mPopupTextView;
    private Listener mListener;
    private Context mContext;
    /**
     * Last value passed to onProgressChanged; it is 0 until the first call.
     */
    private int mProgress;

    public HintHelper(View pRoot, Context pContext){
        mRoot = pRoot;
        mContext = pContext;
        init();
    }

    public int getProgress() {
        return mProgress;
    }

    public Context getContext() {
        return mContext;
    }

    public void setListener(Listener pListener){
        mListener = pListener;
    }

    /**
     * Runs from the constructor, before setListener can be called. initHintPopup therefore sees no
     * listener and starts the text as "0".
     */
    private void init(){
        initHintPopup();
        attachSeekBar();
    }

    private void attachSeekBar(){
        // Added on attach and removed on detach, so it only fires while the root is in a window.
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(mRoot.getVisibility() != View.VISIBLE){
                    hidePopup();
                    return;
                }
                showPopup();
            }
        };

        mRoot.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                mRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // removeOnGlobalLayoutListener exists only from Jelly Bean on; older releases use
                // the removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mRoot.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                } else {
                    mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }
                hidePopup();
            }
        });
    }


    public void showPopup(){

        // Posted rather than run at once, so the show happens after the current layout pass.
        handler.post(new Runnable() {

            @Override
            public void run() {
                showPopupInternally();
            }
        });
    }

    public void hidePopup(){
        // Drops every pending post first, so a show queued before this call cannot reopen the
        // popup afterwards.
        handler.removeCallbacksAndMessages(null);

        if (mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    private void showPopupInternally(){
        Point offsetPoint = getFollowHintOffset();
        // show at the origin first, then move to the hint position
        mPopup.showAtLocation(mRoot, Gravity.NO_GRAVITY, 0, 0);
        // The offsets are relative to the anchor view. Passing -1 for width and height keeps the
        // popup's current size.
        mPopup.update(mRoot, offsetPoint.x, offsetPoint.y, -1, -1);
    }

    private Point getFollowHintOffset(){
        int xOffset = getHorizontalOffset(getProgress());
        int yOffset = getVerticalOffset();
        return new Point(xOffset, yOffset);
    }

    /**
     * Maps progress onto the padded track width. Example: measured width 300, paddings 20 each,
     * max 100 and progress 50 give 260 * 50 / 100 = 130.
     */
    protected int getFollowPosition(int pProgress) {
        return (int) (((mListener.getMeasuredWidth() - mRoot.getPaddingLeft() - mRoot.getPaddingRight()) * pProgress)
                / (float) mListener.getMax());
    }

    private int getHorizontalOffset(int pProgress){
        // Centers the popup over the thumb. With position 130, a popup 60 wide and a thumb 20
        // wide, this gives 130 - 30 + 10 = 110.
        return getFollowPosition(pProgress) - mPopupView.getMeasuredWidth() / 2 + mListener.getThumbWidth() / 2;
    }

    private int getVerticalOffset(){
        // Negative, so the popup rises above the anchor by the root's content height, the popup's
        // height and mPopupOffset.
        return -(getRealHeight() + mPopupView.getMeasuredHeight() + mPopupOffset);
    }

    private int getRealHeight() {
        return mRoot.getHeight() - mRoot.getPaddingBottom() - mRoot.getPaddingTop();
    }

    private void initHintPopup() {
        String lText = null;
        if(mListener != null){
            lText = mListener.getText(getProgress());
        }
        Context context = getContext();
        mPopupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.seekbar_hint_popup, null);
        // Measured once with no constraints. Later offsets keep using this size even after the
        // text changes.
        mPopupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mPopupTextView = ((TriangleRectangleTextView) mPopupView.findViewById(R.id.text1));
        mPopupTextView
                .setText(lText != null ? lText : String.valueOf(getProgress()));
        mPopup = new PopupWindow(mPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    public void onProgressChanged(int pProgress) {
        mProgress = pProgress;
        String lText = null;
        if(mListener != null){
            lText = mListener.getText(getProgress());
        }
        mPopupTextView.setText(lText != null ? lText : String.valueOf(getProgress()));
        Point offsetPoint = getFollowHintOffset();
        mPopup.update(mRoot, offsetPoint.x, offsetPoint.y, -1, -1);
    }

    /**
     * A getMax of 0 makes the float division give infinity or NaN. The int cast then turns that
     * into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
     */
    public interface Listener {
        int getThumbWidth();

        int getMax();

        String getText(int pProgress);

        int getMeasuredWidth();
    }
}
