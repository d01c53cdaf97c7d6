/*
 * Tutorial page on using the keyboard, built like the install page with four steps of two
 * fragments each. Its button opens the top-level system settings screen rather than input method
 * settings.
 */
package com.bradaza.securekeyboard.activity.tutorial;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradaza.securekeyboard.R;

import java.util.ArrayList;

public class TutorialUseView extends BaseTutorialView {

  @Bind(R.id.text_step_1)
  TextView mStep1;
  @Bind(R.id.text_step_2)
  TextView mStep2;
  @Bind(R.id.text_step_3)
  TextView mStep3;
  @Bind(R.id.text_step_4)
  TextView mStep4;

  @OnClick(R.id.tutorial_setup)
  public void onTutorialSetupClick() {
    // ACTION_SETTINGS opens the main settings screen, started from the view's context.
    Intent settings = new Intent(Settings.ACTION_SETTINGS);
    getContext().startActivity(settings);
  }

  public TutorialUseView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public String getTitle() {
    return getContext().getString(R.string.tutorial_use_title);
  }

  public TutorialUseView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public TutorialUseView(Context context) {
    super(context);
  }

  public TutorialUseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  protected void init() {
    super.init();

    // Same order as the install page: inflate, bind, then build the steps from the bound
    // TextViews.
    inflate(getContext(), R.layout.view_tutorial_use, this);
    ButterKnife.bind(this);

    mSteps = new ArrayList<>();

    // Each step shows light text, then medium text; setupText joins them with spaces, giving
    // "light medium ".
    mSteps.add(new TutorialStep(mStep1, new int[]{R.string.tutorial_use_step1_1, R.string.tutorial_use_step1_2}, new int[]{R.string.font_roboto_light, R.string.font_roboto_medium}));
    mSteps.add(new TutorialStep(mStep2, new int[]{R.string.tutorial_use_step2_1, R.string.tutorial_use_step2_2}, new int[]{R.string.font_roboto_light, R.string.font_roboto_medium}));
    mSteps.add(new TutorialStep(mStep3, new int[]{R.string.tutorial_use_step3_1, R.string.tutorial_use_step3_2}, new int[]{R.string.font_roboto_light, R.string.font_roboto_medium}));
    mSteps.add(new TutorialStep(mStep4, new int[]{R.string.tutorial_use_step4_1, R.string.tutorial_use_step4_2}, new int[]{R.string.font_roboto_light, R.string.font_roboto_medium}));
  }


}
