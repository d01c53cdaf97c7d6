/*
 * Tutorial page on installing the keyboard. init() inflates its layout, binds four step TextViews
 * and describes each step's text fragments and fonts, and the base constructor then styles them.
 * Its button opens the system input method settings screen.
 */
package com.bradaza.securekeyboard.activity.tutorial;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradaza.securekeyboard.R;

import java.util.ArrayList;

public class TutorialInstallView extends BaseTutorialView {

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
    // Started from the view's own context.
    Intent settings = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
    getContext().startActivity(settings);
  }

  @Override
  public String getTitle() {
    return getContext().getString(R.string.tutorial_install_title);
  }

  public TutorialInstallView(Context context) {
    super(context);
  }

  @Override
  protected void init() {
    // Inflating and binding must come first, because each TutorialStep keeps the TextView
    // reference it is given at construction.
    inflate(getContext(), R.layout.view_tutorial_install, this);
    ButterKnife.bind(this);

    mSteps = new ArrayList<>();

    // Steps alternate light and medium Roboto, so step 1 shows step1_1 in light, then step1_2 in
    // medium.
    mSteps.add(new BaseTutorialView.TutorialStep(mStep1, new int[]{R.string.tutorial_install_step1_1, R.string.tutorial_install_step1_2}, new int[]{R.string.font_roboto_light, R.string.font_roboto_medium}));
    mSteps.add(new BaseTutorialView.TutorialStep(mStep2, new int[]{R.string.tutorial_install_step2_1, R.string.tutorial_install_step2_2}, new int[]{R.string.font_roboto_light, R.string.font_roboto_medium}));
    // Step 3 has four fragments and four matching fonts. Both arrays must keep the same length,
    // because setupText indexes them by the same position.
    mSteps.add(new BaseTutorialView.TutorialStep(mStep3, new int[]{R.string.tutorial_install_step3_1, R.string.tutorial_install_step3_2, R.string.tutorial_install_step3_3, R.string.tutorial_install_step3_4}, new int[]{R.string.font_roboto_light, R.string.font_roboto_medium, R.string.font_roboto_light, R.string.font_roboto_medium}));
    mSteps.add(new BaseTutorialView.TutorialStep(mStep4, new int[]{R.string.tutorial_install_step4_1, R.string.tutorial_install_step4_2}, new int[]{R.string.font_roboto_light, R.string.font_roboto_medium}));
  }

  public TutorialInstallView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TutorialInstallView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public TutorialInstallView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }
}
