/*
 * Sends clicks on the tutorial_setup view to TutorialCompleteView.onTutorialSetupClick through a
 * debouncing listener. No fields are bound, so unbind has nothing to clear, and a missing id makes
 * findRequiredView fail.
 */
package com.bradaza.securekeyboard.activity.tutorial;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bradaza.securekeyboard.R;

public class TutorialCompleteView$$ViewBinder<T extends TutorialCompleteView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tutorial_setup, "method 'onTutorialSetupClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onTutorialSetupClick();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
