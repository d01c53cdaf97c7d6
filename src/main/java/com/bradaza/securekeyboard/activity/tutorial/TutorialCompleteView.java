/*
 * Final tutorial page: shows a title from resources and a button that asks the listener to close
 * the tutorial. It has no styled steps.
 */
package com.bradaza.securekeyboard.activity.tutorial;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradaza.securekeyboard.R;

import java.util.ArrayList;

public class TutorialCompleteView extends BaseTutorialView {

  public TutorialCompleteView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TutorialCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public TutorialCompleteView(Context context) {
    super(context);
  }

  public TutorialCompleteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public String getTitle() {
    return getContext().getString(R.string.tutorial_done_title);
  }

  @Override
  protected void init() {
    super.init();

    // An empty list makes the base setupText() loop run zero times; left null, that loop would
    // throw.
    mSteps = new ArrayList<>();

    inflate(getContext(), R.layout.view_tutorial_complete, this);
    ButterKnife.bind(this);
  }

  @OnClick(R.id.tutorial_setup)
  public void onTutorialSetupClick() {
    if (mListener != null) {
      mListener.finish();
    }
  }
}
