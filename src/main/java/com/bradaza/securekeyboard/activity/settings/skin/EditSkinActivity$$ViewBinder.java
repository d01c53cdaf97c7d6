/*
 * Connects the activity's view fields to its inflated layout and sends taps on the cancel, reset
 * and save buttons to the activity's handlers. bind runs first: for each id it finds the view in
 * source through finder, casts it to the field's type and stores it on target. unbind later clears
 * the same view fields, so the target stops referencing the views.
 */
package com.bradaza.securekeyboard.activity.settings.skin;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.keyboards.material.MaterialKeyboardView;
import com.bradaza.securekeyboard.service.ControlView;

public class EditSkinActivity$$ViewBinder<T extends com.bradaza.securekeyboard.activity.settings.skin.EditSkinActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an IllegalStateException that carries the given description when
    // the id is absent; castView fails the same way if the view has a different type.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.keyboard, "field 'mMaterialKeyboardView'");
    target.mMaterialKeyboardView = (MaterialKeyboardView) finder.castView(view, R.id.keyboard, "field 'mMaterialKeyboardView'");
    view = finder.findRequiredView(source, R.id.control_view, "field 'mControlView'");
    target.mControlView = (ControlView) finder.castView(view, R.id.control_view, "field 'mControlView'");
    // mWholeBG and mControlHolder are plain View fields, so no cast is needed before storing them.
    view = finder.findRequiredView(source, R.id.whole_bg, "field 'mWholeBG'");
    target.mWholeBG = view;
    view = finder.findRequiredView(source, R.id.edit_types_recycler, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.edit_types_recycler, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.control_holder, "field 'mControlHolder'");
    target.mControlHolder = view;
    view = finder.findRequiredView(source, R.id.action_cancel, "method 'onActionCancel'");
    // DebouncingOnClickListener drops further clicks that arrive before the first one has been
    // handled, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionCancel();
      }
    });
    view = finder.findRequiredView(source, R.id.action_reset, "method 'onActionReset'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionReset();
      }
    });
    view = finder.findRequiredView(source, R.id.action_save, "method 'onActionSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionSave();
      }
    });
  }

  /**
   * Clears only the six view fields; the click listeners stay attached to their views.
   */
  @Override
  public void unbind(T target) {
    target.mToolbar = null;
    target.mMaterialKeyboardView = null;
    target.mControlView = null;
    target.mWholeBG = null;
    target.mRecyclerView = null;
    target.mControlHolder = null;
  }
}
