/*
 * Stores the icon and title views of one edit-type tile on its holder, casting each view found by
 * id in source. unbind clears both fields.
 */
package com.bradaza.securekeyboard.activity.settings.skin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bradaza.securekeyboard.R;

public class EditSkinActivity$EditTypeHolder$$ViewBinder<T extends com.bradaza.securekeyboard.activity.settings.skin.EditSkinActivity.EditTypeHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.icon, "field 'mIcon'");
    target.mIcon = (ImageView) finder.castView(view, R.id.icon, "field 'mIcon'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = (TextView) finder.castView(view, R.id.title, "field 'mTitle'");
  }

  @Override
  public void unbind(T target) {
    target.mIcon = null;
    target.mTitle = null;
  }
}
