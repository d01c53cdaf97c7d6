/*
 * Connects the colour panel to its layout: the colour bar and the opacity bar are found, cast and
 * stored on target, along with the opacity label. unbind clears all three fields.
 */
package com.bradaza.securekeyboard.activity.settings.skin;

import android.view.View;

import butterknife.ButterKnife;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.view.ColorSeekBar;

public class EditSkinActivity$ColorEdit$$ViewBinder<T extends com.bradaza.securekeyboard.activity.settings.skin.EditSkinActivity.ColorEdit> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.colorPicker, "field 'mPicker'");
    target.mPicker = (ColorSeekBar) finder.castView(view, R.id.colorPicker, "field 'mPicker'");
    view = finder.findRequiredView(source, R.id.colorPickerOpacity, "field 'mPickerOpacity'");
    target.mPickerOpacity = (ColorSeekBar) finder.castView(view, R.id.colorPickerOpacity, "field 'mPickerOpacity'");
    // The label is kept as a plain View because the panel only toggles its visibility.
    view = finder.findRequiredView(source, R.id.opacityText, "field 'mOpacityText'");
    target.mOpacityText = view;
  }

  @Override
  public void unbind(T target) {
    target.mPicker = null;
    target.mPickerOpacity = null;
    target.mOpacityText = null;
  }
}
