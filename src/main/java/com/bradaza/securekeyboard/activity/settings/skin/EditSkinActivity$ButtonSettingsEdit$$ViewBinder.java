/*
 * Connects the button-settings panel to its layout: the colour bar, the opacity bar and the radius
 * slider are found by id in source, cast and stored on target when bind runs. unbind clears the
 * same three fields. A missing id or a view of the wrong type makes the finder fail with the
 * field's description.
 */
package com.bradaza.securekeyboard.activity.settings.skin;

import android.view.View;

import butterknife.ButterKnife;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.view.ColorSeekBar;
import com.bradaza.securekeyboard.view.SeekBarHint;

public class EditSkinActivity$ButtonSettingsEdit$$ViewBinder<T extends com.bradaza.securekeyboard.activity.settings.skin.EditSkinActivity.ButtonSettingsEdit> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.colorSlider, "field 'mColorSeekBar'");
    target.mColorSeekBar = (ColorSeekBar) finder.castView(view, R.id.colorSlider, "field 'mColorSeekBar'");
    view = finder.findRequiredView(source, R.id.colorSliderOpacity, "field 'mPickerOpacity'");
    target.mPickerOpacity = (ColorSeekBar) finder.castView(view, R.id.colorSliderOpacity, "field 'mPickerOpacity'");
    // The radius control is a SeekBarHint, not a ColorSeekBar, so it gets its own cast.
    view = finder.findRequiredView(source, R.id.colorSliderRadius, "field 'mRadiusSeekBar'");
    target.mRadiusSeekBar = (SeekBarHint) finder.castView(view, R.id.colorSliderRadius, "field 'mRadiusSeekBar'");
  }

  @Override
  public void unbind(T target) {
    target.mColorSeekBar = null;
    target.mPickerOpacity = null;
    target.mRadiusSeekBar = null;
  }
}
