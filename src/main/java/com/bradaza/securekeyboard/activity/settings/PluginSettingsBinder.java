/*
 * Builds one plugin's settings card for the settings screen. bind stores the plugin's state and
 * settings, inflates the card layout without a parent, looks up its child views and then fills
 * them, so getView returns a card only after bind has run. Filling reads title, description, icon
 * and enabled state from BasePluginSettings. The enabled switch, the store button and each action
 * row report user input back to that same settings object. Child views missing from the layout
 * stay null and are skipped wherever fillViews and fillActions check for null.
 */
package com.bradaza.securekeyboard.activity.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradaza.securekeyboard.R;
import com.welvofen.kplugins.BasePluginSettings;
import com.welvofen.kplugins.PluginState;

import java.util.List;

public class PluginSettingsBinder {
    protected TextView mPluginTitle;
    protected TextView mPluginDescription;
    protected ImageView mPluginIcon;
    protected LinearLayout mPluginActions;
    protected CompoundButton mEnabled;
    protected View mPluginDisabled;
    protected TextView mInstallBtn;

    private BasePluginSettings mBasePluginSettings;
    private PluginState mPluginState;
    private View mView;
    /**
     * Set around the programmatic setChecked in fillViews so the change listener does not forward
     * that update as a user toggle.
     */
    protected boolean mForbidCheck;

    public void bind(Context pContext,  PluginState pPluginState, BasePluginSettings pBasePluginSettings)
    {
        mPluginState = pPluginState;
        mBasePluginSettings = pBasePluginSettings;
        // Inflated with no root, so the layout's own root layout params are not applied; the
        // caller supplies params when it adds the view to a container.
        mView = LayoutInflater.from(pContext).inflate(getLayoutID(), null);
        bindViews();

        fillViews(pContext);
    }

    /**
     * Relies on bind having set mBasePluginSettings, mPluginState and the view fields first; this
     * method reads all three.
     */
    protected void fillViews(final Context pContext) {
        if (mPluginTitle != null) {
            mPluginTitle.setText(mBasePluginSettings.getTitle());
        }

        if (mPluginDescription != null) {
            // The description row is hidden when the text is null or empty, and its text is set
            // either way.
            if (TextUtils.isEmpty(mBasePluginSettings.getDescription())) {
                mPluginDescription.setVisibility(View.GONE);
            } else {
                mPluginDescription.setVisibility(View.VISIBLE);
            }
            mPluginDescription.setText(mBasePluginSettings.getDescription());
        }

        if (mPluginIcon != null) {
            mPluginIcon.setImageDrawable(mBasePluginSettings.getIcon());
        }

        if (mEnabled != null) {
            // The switch is shown only for plugins whose settings allow disabling; a remote plugin
            // hides it again below.
            if (mBasePluginSettings.canDisable())
                mEnabled.setVisibility(View.VISIBLE);
            else
                mEnabled.setVisibility(View.GONE);

            // A listener attached by an earlier fillViews call would otherwise pass this restored
            // state to onPluginEnabledStateChanged as if the user had toggled it.
            mForbidCheck = true;
            mEnabled.setChecked(mPluginState.isEnabled());
            mForbidCheck = false;

            mEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!mForbidCheck)
                    mBasePluginSettings.onPluginEnabledStateChanged(isChecked);
                }
            });
        }

        // Three cases: a remote plugin shows the store button and hides both the switch and the
        // disabled marker; a local plugin that can be disabled hides the marker; one that cannot
        // be disabled shows it.
        mInstallBtn.setVisibility(View.GONE);
        if (mBasePluginSettings.isRemote()){
            mPluginDisabled.setVisibility(View.GONE);
            mEnabled.setVisibility(View.GONE);
            mInstallBtn.setVisibility(View.VISIBLE);
            mInstallBtn.setText(mBasePluginSettings.getActionBtnTitle());
            mInstallBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent lIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mBasePluginSettings.getPackageName()));
                    // The new-task flag lets a Context that is not an activity start the store
                    // screen.
                    lIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        pContext.startActivity(lIntent);
                    } catch (ActivityNotFoundException e) {
                        // No store handles the market scheme on this device.
                        e.printStackTrace();
                    }
                }
            });
        } else if (mBasePluginSettings.canDisable()){
            mPluginDisabled.setVisibility(View.GONE);
        } else {
            mPluginDisabled.setVisibility(View.VISIBLE);
        }

        // Action rows are filled after the header views.
        fillActions(pContext);
    }

    protected void fillActions(Context pContext) {
        LayoutInflater lLayoutInflater = LayoutInflater.from(pContext);
        // A null list leaves the action container as it is; a non-null list replaces its previous
        // rows.
        List<BasePluginSettings.PluginAction> lActions =  mBasePluginSettings.getActions();
        if (lActions != null) {
            if (mPluginActions != null) {
                mPluginActions.removeAllViews();

                for (int i = 0; i < lActions.size(); i++) {
                    final BasePluginSettings.PluginAction lPluginAction = lActions.get(i);
                    // Hidden actions get no row, so the row count can be smaller than the list
                    // size.
                    if (lPluginAction.isVisible()) {
                        // Inflating against the container with attach false gives the row its
                        // parent's layout-param type without adding it; addView below adds it at
                        // full width and wrapped height.
                        View lActionView = lLayoutInflater.inflate(getActionLayoutID(lPluginAction), mPluginActions, false);
                        bindActionLayout(lActionView, lPluginAction);

                        LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mPluginActions.addView(lActionView, lLayoutParams);
                    }
                }
            }
        }
    }

    /**
     * Every action uses the same row layout; the action argument is not read.
     */
    private int getActionLayoutID(BasePluginSettings.PluginAction pPluginAction) {
        return R.layout.view_plugin_action;
    }

    /**
     * Fills one action row: the title always, the description only when the row has that view and
     * the text is non-empty, and a click handler that passes this action to onActionClicked.
     */
    protected void bindActionLayout(View pActionView, final BasePluginSettings.PluginAction pPluginAction) {
        TextView lTextView = (TextView) pActionView.findViewById(R.id.plugin_action_title);
        lTextView.setText(pPluginAction.getTitle());
        TextView lDescription = (TextView) pActionView.findViewById(R.id.plugin_action_description);
        if (lDescription != null) {
            if (TextUtils.isEmpty(pPluginAction.getDescription())){
                lDescription.setVisibility(View.GONE);
            } else {
                lDescription.setVisibility(View.VISIBLE);
                lDescription.setText(pPluginAction.getDescription());
            }
        }

        pActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBasePluginSettings.onActionClicked(pPluginAction);
            }
        });
    }

    /**
     * Null until bind has inflated the card.
     */
    public View getView() {
        return mView;
    }

    /**
     * findViewById returns null for IDs absent from the layout, and the null checks in fillViews
     * rely on that.
     */
    protected void bindViews() {
        mPluginTitle = (TextView) mView.findViewById(R.id.plugin_title);
        mPluginDescription = (TextView) mView.findViewById(R.id.plugin_description);
        mPluginIcon = (ImageView) mView.findViewById(R.id.plugin_icon);
        mPluginActions = (LinearLayout) mView.findViewById(R.id.plugin_actions);
        mEnabled = (CompoundButton) mView.findViewById(R.id.plugin_enabled);
        mPluginDisabled = mView.findViewById(R.id.plugin_settings_disabled);
        mInstallBtn = (TextView) mView.findViewById(R.id.plugin_install);
    }

    /**
     * Overriding this together with bindViews lets a subclass use a different card layout.
     */
    protected int getLayoutID() {
        return R.layout.view_base_plugin_settings;
    }
}
