/*
 * Shows a screen of on/off typing options, one list row each, whose switch reads and writes a
 * boolean preference through SettingsProvider and logs an analytics event when toggled. onCreate
 * builds the ordered list of OptionsItem entries and hands it to TypingOptionsAdapter, which binds
 * each row, wires its switch and attaches any extra view an item carries. The taptic feedback item
 * adds a seek bar whose value is stored as an integer preference and whose enabled state follows
 * the item's switch through an OptionListener. onResume and onPause log matching appear and
 * disappear events for the screen.
 */
package com.bradaza.securekeyboard.activity.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.anysoftkeyboard.dictionaries.Suggest;
import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.activity.BaseActivity;
import com.bradaza.securekeyboard.analytics.AnalyticsEvent;
import com.bradaza.securekeyboard.analytics.AnalyticsManager;
import com.bradaza.securekeyboard.keyboards.material.SettingsProvider;
import com.bradaza.securekeyboard.languages.LanguagesProvider;
import com.bradaza.securekeyboard.service.TapticFeedbackHandler;
import com.bradaza.securekeyboard.utils.SystemIMEHelper;

import java.util.ArrayList;
import java.util.List;

public class TypingOptions extends BaseActivity {

    /**
     * Set by ButterKnife.bind(this) in onCreate and null before that call.
     */
    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.recycler) RecyclerView mRecyclerView;

    /**
     * Rows in display order, indexed by position in the adapter. It is built once in onCreate and
     * never changed afterwards.
     */
    private List<OptionsItem> mList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because the bound views are looked up in
        // it; binding first would fail to find the toolbar.
        setContentView(R.layout.activity_typing_options);
        ButterKnife.bind(this);
        // This makes the toolbar the support action bar, so getSupportActionBar on the next line
        // returns it.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(
                getFontableString(getString(R.string.material_plugin_settings_typing_options),
                        getString(R.string.font_roboto_medium)));
        setupActionBar();

        mList = new ArrayList<>();

        // The arguments are title and description string IDs, the preference key, the default used
        // while the key has no stored value, and the label sent with analytics events.
        mList.add(new OptionsItem(R.string.material_plugin_settings_auto_capitalization,
                R.string.material_plugin_settings_auto_capitalization_description, "pref_auto_caps",
                true, "KeyboardAutoCapitalization"));
        // Auto-correction's switch is disabled unless a dictionary exists for the current
        // language's locale; the checker runs on every bind of this row, so the result can change
        // after a language switch.
        mList.add(new OptionsItem(R.string.material_plugin_settings_auto_correction,
                R.string.material_plugin_settings_auto_correction_description,
                "pref_auto_correction",
                true, new OptionsItem.EnabledChecker() {
            @Override
            public boolean isEnabled() {
                return Suggest.hasDictionaryForLocale(
                        TypingOptions.this,
                        LanguagesProvider.get(TypingOptions.this).getCurrentLanguage().getLocale());
            }
        }, "KeyboardAutocorrectsSpelling"));
        mList.add(new OptionsItem(R.string.material_plugin_settings_shortcut,
                R.string.material_plugin_settings_shortcut_description, "pref_short_cut",
                true, "KeyboardTwoSpacesMakesPeriod"));
        mList.add(new OptionsItem(R.string.material_plugin_settings_backspace_cancel_correction,
                R.string.material_plugin_settings_backspace_cancel_correction_description,
                "pref_backspace_cancel_correction",
                false, "KeyboardBackspaceRevertsCorrection"));
        mList.add(new OptionsItem(R.string.material_plugin_settings_swipe_gesture,
                R.string.material_plugin_settings_swipe_gesture_description, "pref_keyboard_swipe",
                true, "EnableSwipeActivities"));
        mList.add(new OptionsItem(R.string.material_plugin_settings_backspace_revert_shift,
                R.string.material_plugin_settings_backspace_revert_shift_description,
                "pref_backspace_revert_shift",
                true, "KeyboardBackspaceRevertsShiftState"));
        mList.add(new OptionsItem(R.string.material_plugin_settings_emoji_suggestions,
                R.string.material_plugin_settings_emoji_suggestions_description,
                "pref_emoji_suggestions",
                false, "KeyboardSuggestsEmoji"));
        mList.add(new OptionsItem(R.string.material_plugin_settings_name_autocapitalization,
                R.string.material_plugin_settings_name_autocapitalization_description, "pref_name_autocapitalization",
                true, "KeyboardCapitalizesNames"));

        // Taptic feedback, sound feedback and joystick are added last, in that order, so they end
        // the list.
        addTapticFeedback();
        mList.add(new OptionsItem(R.string.material_plugin_settings_name_sound_feedback,
                R.string.material_plugin_settings_name_sound_feedback_description, "pref_sound_feedback",
                true, "KeyboardActuatesSoundFeedback"));
        addJoystickControl();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new TypingOptionsAdapter());

    }
    /**
     * Adds the joystick row at the end of the list, with no custom view, listener or availability
     * checker.
     */
    private  void addJoystickControl() {
        OptionsItem lOptionsItem = new OptionsItem(R.string.material_plugin_settings_name_taptic_joystick,
                R.string.material_plugin_settings_name_taptic_joystick_description,
                "pref_joystick",
                true, "KeyboardJoystick");

        mList.add(lOptionsItem);
    }

    /**
     * Builds the taptic feedback row with a seek bar under its switch. Its OptionListener enables
     * the seek bar only while the row is on, and the adapter calls that listener both at bind time
     * and on each toggle.
     */
    private void addTapticFeedback() {
        OptionsItem lOptionsItem = new OptionsItem(R.string.material_plugin_settings_name_taptic_feedback,
                R.string.material_plugin_settings_name_taptic_feedback_description,
                "pref_taptic_feedback",
                true, "KeyboardActuatesTapticFeedback");

        // The view is inflated without a parent; the adapter attaches it to a row's container at
        // bind time, detaching it from any earlier container first.
        lOptionsItem.mCustomView = getLayoutInflater().inflate(R.layout.view_taptic_feedback_custom, null);
        final SeekBar lSeekBar = (SeekBar) lOptionsItem.mCustomView.findViewById(R.id.seekbar);
        lOptionsItem.mOptionListener = new OptionsItem.OptionListener() {
            @Override
            public void onEnabledStateChanged(boolean pIsChecked) {
                lSeekBar.setEnabled(pIsChecked);
            }
        };
        // Every progress change writes the value to pref_taptic_feedback_value. Releasing the
        // thumb plays one test vibration through a short-lived TapticFeedbackHandler that is
        // released straight afterwards.
        lSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar pSeekBar, int pProgress, boolean pFromUser) {
                SettingsProvider.get(TypingOptions.this).putInteger("pref_taptic_feedback_value", pProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TapticFeedbackHandler lTapticFeedbackHandler = new TapticFeedbackHandler(TypingOptions.this);
                lTapticFeedbackHandler.testVibro();
                lTapticFeedbackHandler.release();
            }
        });
        // Restores the stored strength, or the default when none is stored. The change listener is
        // already attached, so this call can fire onProgressChanged and write the same value back.
        lSeekBar.setProgress(SettingsProvider.get(this).getInteger("pref_taptic_feedback_value", SettingsProvider.Defaults.TAPTIC_FEEDBACK_VALUE));

        mList.add(lOptionsItem);
    }


    /**
     * Shows the up arrow; tapping it reaches the android.R.id.home case in onOptionsItemSelected.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation only closes this screen; every other menu item goes to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Logs a View/Disappear event with whether the keyboard is enabled as an input method at
        // this moment; onResume logs the matching Appear event under the same label.
        AnalyticsManager.get().log(
                AnalyticsEvent.create("View")
                        .putString("action", "Disappear")
                        .putBoolean("ExtensionEnabled", SystemIMEHelper.get(this).isIMEEnabled())
                        .putString("label", "Preferences/Typing/Options"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsManager.get().log(
                AnalyticsEvent.create("View")
                        .putString("action", "Appear")
                        .putBoolean("ExtensionEnabled", SystemIMEHelper.get(this).isIMEEnabled())
                        .putString("label", "Preferences/Typing/Options"));
    }

    /**
     * Data for one row: preference key and default, string resource IDs and analytics label, plus
     * an optional custom view, listener and availability checker.
     */
    private static class OptionsItem {
        /**
         * An extra view shown under the row's text; only the taptic feedback row sets one.
         */
        public View mCustomView;
        public interface OptionListener {
            void onEnabledStateChanged(boolean pIsChecked);
        }

        /**
         * Decides whether the row's switch can be used; a null checker means the switch is always
         * enabled.
         */
        public interface EnabledChecker {
            boolean isEnabled();
        }

        String mKey;
        boolean mDefault;
        int mTitle;
        int mDescription;
        OptionListener mOptionListener;
        private final EnabledChecker mEnabledChecker;
        private final String mAnalyticsKey;

        /**
         * Passes the row's new on/off state to the listener; rows without a listener ignore the
         * call.
         */
        public void changedEnabledState(boolean pIsChecked) {
            if (mOptionListener != null) {
                mOptionListener.onEnabledStateChanged(pIsChecked);
            }
        }

        /**
         * Constructor for rows that need no availability check: mEnabledChecker stays null, so the
         * adapter always enables the switch.
         */
        public OptionsItem(int pTitle, int pDescription,
                           String pKey, boolean pValue, String pAnalyticsKey) {
            mTitle = pTitle;
            mDescription = pDescription;
            mKey = pKey;
            mDefault = pValue;
            mAnalyticsKey = pAnalyticsKey;
            mEnabledChecker = null;
        }

        public OptionsItem(int pTitle, int pDescription, String pKey, boolean pValue,
                           EnabledChecker pEnabledChecker, String pAnalyticsKey) {
            mTitle = pTitle;
            mDescription = pDescription;
            mKey = pKey;
            mDefault = pValue;
            mEnabledChecker = pEnabledChecker;
            mAnalyticsKey = pAnalyticsKey;
        }
    }

    /**
     * Inflates a switch row per item and binds it from mList; holders are recycled, so each bind
     * must replace everything an earlier row left behind.
     */
    private class TypingOptionsAdapter extends RecyclerView.Adapter<OptionsViewHolder> {

        /**
         * True while the switch is set from the stored preference. At that moment the recycled
         * switch still has the listener from its previous row, which without this flag would write
         * the value under that other row's key and log it as a user change.
         */
        private boolean mForbidCheck;

        @Override
        public OptionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionsViewHolder(
                    LayoutInflater.from(TypingOptions.this).inflate(
                            R.layout.view_plugin_action_switch, parent, false));
        }

        @Override
        public void onBindViewHolder(OptionsViewHolder holder, int position) {
            final OptionsItem lOptionsItem = mList.get(position);

            holder.mTitle.setText(lOptionsItem.mTitle);
            holder.mDescription.setText(lOptionsItem.mDescription);

            mForbidCheck = true;
            holder.mCheck.setChecked(SettingsProvider.get(TypingOptions.this)
                    .getBoolean(lOptionsItem.mKey, lOptionsItem.mDefault));
            mForbidCheck = false;
            // A fresh listener tied to this row's item replaces the one from the holder's previous
            // row.
            holder.mCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton pCompoundButton, boolean pIsChecked) {
                    if (!mForbidCheck) {
                        // The new value is stored first, then logged under the row's analytics
                        // label, and only then does the row react, for example by enabling or
                        // disabling the taptic seek bar.
                        SettingsProvider.get(TypingOptions.this).putBoolean(lOptionsItem.mKey, pIsChecked);
                        AnalyticsManager.get().log(
                                AnalyticsEvent.create("Setting")
                                        .putString("action", "Set")
                                        .putString("key", "TypingOption")
                                        .putBoolean("value", pIsChecked)
                                        .putString("label", lOptionsItem.mAnalyticsKey));
                        lOptionsItem.changedEnabledState(pIsChecked);
                    }
                }
            });

            // At bind time the listener receives the checked value of an available row. Later
            // toggles pass the checked value.
            lOptionsItem.changedEnabledState(holder.mCheck.isChecked() && (lOptionsItem.mEnabledChecker == null || lOptionsItem.mEnabledChecker.isEnabled()));

            // When the checker reports the feature unavailable, the switch is disabled but still
            // shows the stored value. For example, auto-correction stored as on with no dictionary
            // is shown checked but greyed out, and its listener received false above.
            holder.mCheck.setEnabled(lOptionsItem.mEnabledChecker == null
                    || lOptionsItem.mEnabledChecker.isEnabled());

            // The container is cleared first because a recycled holder may still contain another
            // row's custom view.
            holder.mCustomContent.removeAllViews();
            if (lOptionsItem.mCustomView != null) {
                // The custom view may still sit in the container of a holder this row used before;
                // it is detached there because addView rejects a view that already has a parent.
                if (lOptionsItem.mCustomView.getParent() != null) {
                    ViewGroup lViewGroup = (ViewGroup) lOptionsItem.mCustomView.getParent();
                    lViewGroup.removeView(lOptionsItem.mCustomView);
                }
                holder.mCustomContent.addView(lOptionsItem.mCustomView,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    /**
     * Holds one row's views, which ButterKnife finds in the inflated view_plugin_action_switch
     * layout.
     */
    public class OptionsViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.plugin_action_title) TextView mTitle;
        @Bind(R.id.plugin_action_description) TextView mDescription;
        @Bind(R.id.check) CompoundButton mCheck;
        @Bind(R.id.custom_content) ViewGroup mCustomContent;

        public OptionsViewHolder(View itemView) {
            super(itemView);
            // The adapter reads all four bound fields in onBindViewHolder, so they must be set
            // here when the holder is created.
            ButterKnife.bind(this, itemView);

        }
    }

}
