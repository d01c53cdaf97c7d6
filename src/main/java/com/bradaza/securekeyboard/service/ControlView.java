/*
 * A toolbar strip for the keyboard. It loads its own layout, makes the settings icon open the
 * settings screen, and takes every touch that reaches it. Calling setSkin paints the background
 * and tints the icon with the skin's accent color. Both constructors do the same setup, and the
 * icon starts hidden.
 */
package com.bradaza.securekeyboard.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.activity.settings.SettingsActivity;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;

public class ControlView extends RelativeLayout{


    /**
     * The skin from the last setSkin call, which may be null.
     */
    private BaseKeyboardSkin mSkin;

    private ImageView mSettingsIcon;

    public ControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout, so the findViewById on the next
        // line can find the settings icon inside it.
        inflate(getContext(), R.layout.control_view, this);
        mSettingsIcon = (ImageView) findViewById(R.id.settings);
        mSettingsIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startSettings();
            }
        });
        // The icon starts hidden, so its click handler can run only after something makes it
        // visible.
        mSettingsIcon.setVisibility(GONE);
        ButterKnife.bind(this, this);
    }

    /**
     * This constructor repeats the setup of the one above for views created in code, so any change
     * to one must be copied to the other.
     */
    public ControlView(Context context) {
        super(context);
        inflate(getContext(), R.layout.control_view, this);
        mSettingsIcon = (ImageView) findViewById(R.id.settings);
        mSettingsIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startSettings();
            }
        });
        mSettingsIcon.setVisibility(GONE);
        ButterKnife.bind(this, this);
    }

    private void startSettings(){
        Intent lIntent = new Intent(getContext(), SettingsActivity.class);
        // An activity started from a context that is not an Activity, such as a service, needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        lIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(lIntent);
    }




    /**
     * Returning true consumes every touch on the strip itself, so taps on empty parts of the
     * toolbar never reach views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * A null skin is stored, but the background and icon stay as they were.
     */
    public void setSkin(BaseKeyboardSkin pSkin){
        this.mSkin = pSkin;
        if (mSkin != null){
            this.setBackgroundDrawable(mSkin.getToolbarBackground());

            // A fresh icon is loaded on each call, and SRC_ATOP tints only its painted pixels with
            // the accent color, so the icon keeps its shape.
            Drawable lDrawable = getResources().getDrawable(R.drawable.ic_action_keyboard_settings);
            lDrawable.setColorFilter(mSkin.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
            mSettingsIcon.setImageDrawable(lDrawable);

        }
    }
}
