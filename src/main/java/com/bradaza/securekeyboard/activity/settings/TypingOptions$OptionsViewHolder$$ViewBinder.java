/*
 * Finds the title, description, switch and custom-content container inside one option row and
 * stores them in the holder's four fields. Unbind sets those same four fields back to null so the
 * holder no longer keeps the row's views.
 */
package com.bradaza.securekeyboard.activity.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradaza.securekeyboard.R;

public class TypingOptions$OptionsViewHolder$$ViewBinder<T extends TypingOptions.OptionsViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.plugin_action_title, "field 'mTitle'");
        target.mTitle = (TextView) finder.castView(view, R.id.plugin_action_title, "field 'mTitle'");
        view = (View) finder.findRequiredView(source, R.id.plugin_action_description, "field 'mDescription'");
        target.mDescription = (TextView) finder.castView(view, R.id.plugin_action_description, "field 'mDescription'");
        view = (View) finder.findRequiredView(source, R.id.check, "field 'mCheck'");
        target.mCheck = (CompoundButton) finder.castView(view, R.id.check, "field 'mCheck'");
        // TypingOptions empties this container and refills it with a row's custom view on every
        // bind, so the row layout must provide this ID or binding fails here.
        view = (View) finder.findRequiredView(source, R.id.custom_content, "field 'mCustomContent'");
        target.mCustomContent = (ViewGroup) finder.castView(view, R.id.custom_content, "field 'mCustomContent'");
    }

    @Override
    public void unbind(T target) {
        target.mTitle = null;
        target.mDescription = null;
        target.mCheck = null;
        target.mCustomContent = null;
    }
}
