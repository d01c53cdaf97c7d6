/*
 * Connects PickLanguagesActivity to its layout: bind finds the required toolbar view by ID, casts
 * it and stores it in mToolbar, and unbind clears that field again.
 */
package com.bradaza.securekeyboard.activity.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.bradaza.securekeyboard.R;

public class PickLanguagesActivity$$ViewBinder<T extends PickLanguagesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
  }
}
