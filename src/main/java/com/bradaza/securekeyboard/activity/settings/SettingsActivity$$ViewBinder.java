/*
 * Connects SettingsActivity to its layout. bind finds each required view by ID and stores the
 * toolbar and plugin container in their fields. It also attaches click listeners that call the
 * matching handler on the target for the how-to-install, contact, rate, terms and privacy rows.
 * The quoted text names the field or method that needs the view, for the error raised when it is
 * missing.
 */
package com.bradaza.securekeyboard.activity.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bradaza.securekeyboard.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.settings_plugins_holder, "field 'mPluginHolder'");
    target.mPluginHolder = finder.castView(view, R.id.settings_plugins_holder, "field 'mPluginHolder'");
    view = finder.findRequiredView(source, R.id.settings_how_to_install, "method 'onHowToInstallClick'");
    // DebouncingOnClickListener ignores clicks that follow too closely on an earlier one, so a
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHowToInstallClick();
      }
    });
    view = finder.findRequiredView(source, R.id.contact, "method 'onContatClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onContatClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rate, "method 'onRateClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.terms, "method 'onTermsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTermsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.privacy, "method 'onPrivacyClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPrivacyClick();
      }
    });
  }

  /**
   * Only the two fields are cleared; the click listeners stay on the views and keep a reference to
   * the target.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mPluginHolder = null;
  }
}
