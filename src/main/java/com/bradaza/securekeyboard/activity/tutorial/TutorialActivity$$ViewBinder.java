/*
 * Wires TutorialActivity's two button fields to views found in the given source and sends their
 * clicks to onButton1Click and onButton2Click; unbind clears both fields. findRequiredView fails
 * with the quoted field and method description when an id is missing from the source.
 */
package com.bradaza.securekeyboard.activity.tutorial;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bradaza.securekeyboard.R;

public class TutorialActivity$$ViewBinder<T extends TutorialActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tutorial_button_1, "field 'mButton1' and method 'onButton1Click'");
    target.mButton1 = view;
    // Clicks pass through a DebouncingOnClickListener, so rapid repeat taps are dropped before
    // reaching the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onButton1Click();
      }
    });
    view = finder.findRequiredView(source, R.id.tutorial_button_2, "field 'mButton2' and method 'onButton2Click'");
    target.mButton2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onButton2Click();
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the field references are cleared; the click listeners stay on the views.
    target.mButton1 = null;
    target.mButton2 = null;
  }
}
