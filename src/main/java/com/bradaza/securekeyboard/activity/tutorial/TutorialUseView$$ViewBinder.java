package com.bradaza.securekeyboard.activity.tutorial;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bradaza.securekeyboard.R;

/**
 * Binds the four step TextViews and the setup button click. It runs inside the view's constructor,
 * so each id must exist in the inflated layout or findRequiredView throws. castView checks the
 * TextView type.
 */
public class TutorialUseView$$ViewBinder<T extends TutorialUseView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_step_1, "field 'mStep1'");
    target.mStep1 = finder.castView(view, R.id.text_step_1, "field 'mStep1'");
    view = finder.findRequiredView(source, R.id.text_step_2, "field 'mStep2'");
    target.mStep2 = finder.castView(view, R.id.text_step_2, "field 'mStep2'");
    view = finder.findRequiredView(source, R.id.text_step_3, "field 'mStep3'");
    target.mStep3 = finder.castView(view, R.id.text_step_3, "field 'mStep3'");
    view = finder.findRequiredView(source, R.id.text_step_4, "field 'mStep4'");
    target.mStep4 = finder.castView(view, R.id.text_step_4, "field 'mStep4'");
    view = finder.findRequiredView(source, R.id.tutorial_setup, "method 'onTutorialSetupClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onTutorialSetupClick();
      }
    });
  }

  /**
   * Clears the step fields only. The setup button keeps its listener.
   */
  @Override public void unbind(T target) {
    target.mStep1 = null;
    target.mStep2 = null;
    target.mStep3 = null;
    target.mStep4 = null;
  }
}
