/*
 * Runs a setup wizard that gets the user to enable this keyboard in system input settings, select
 * it as the current input method and grant READ_CONTACTS. It then opens SettingsActivity and
 * finishes. onCreate skips ahead when the wizard was completed before or everything is already in
 * place. onResume logs a view event and maps the current state onto the two buttons. Each button
 * step opens a system screen and starts a thread that polls SystemIMEHelper every 100 ms while
 * mThreadRunning is true. onResume and openSettings clear that flag, which ends any running poll.
 */
package com.bradaza.securekeyboard.activity.tutorial;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.activity.BaseActivity;
import com.bradaza.securekeyboard.activity.settings.SettingsActivity;
import com.bradaza.securekeyboard.analytics.AnalyticsEvent;
import com.bradaza.securekeyboard.analytics.AnalyticsManager;
import com.bradaza.securekeyboard.utils.SystemIMEHelper;

/**
 * A tutorial view calling Listener.finish() closes this activity.
 */
public class TutorialActivity extends BaseActivity implements BaseTutorialView.Listener, ConfirmDialog.ConfirmListener, ActivityCompat.OnRequestPermissionsResultCallback {

  /**
   * Preference key set once setup is confirmed; onCreate only checks that it is present.
   */
  public static final String WIZARD_COMPLETED = "wizard_completed";
  public static final String TYPE_INSTALL = "install";
  /**
   * Any intent carrying this extra, whatever its value, keeps the wizard open even after
   * completion.
   */
  public static final String EXTRA_TYPE = "extra_type";
  private static final int REQUEST_CODE_PERMISSIONS = 16;
  /**
   * Shared between the UI thread and the polling threads; volatile makes a write on one thread
   * visible to the loop check on the other.
   */
  private transient volatile boolean mThreadRunning;

  @Bind(R.id.tutorial_button_1)
  View mButton1;
  @Bind(R.id.tutorial_button_2)
  View mButton2;
  private SharedPreferences mPreferences;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_tutorial);
    ButterKnife.bind(this);

    // A dialog shown earlier under this tag may be restored together with the activity, so this
    // activity is reattached as its confirm listener.
    ConfirmDialog lConfirmDialog = (ConfirmDialog) getSupportFragmentManager().findFragmentByTag("confirm_dialog");
    if (lConfirmDialog != null) {
      lConfirmDialog.setConfirmListener(this);
    }

    mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

    // Completed before, opened without EXTRA_TYPE and keyboard enabled: go straight to settings.
    // Otherwise, if enabled, current and permitted: record completion, then go. In every other
    // case the wizard stays on screen.
    if (mPreferences.contains(WIZARD_COMPLETED) && !getIntent().hasExtra(EXTRA_TYPE)
          && SystemIMEHelper.get(this).isIMEEnabled()) {
      openSettings();
    } else if (allSetup()) {
      // commit() writes synchronously, so the flag is stored before finish() runs.
      mPreferences.edit().putBoolean(WIZARD_COMPLETED, true).commit();
      openSettings();
    }
  }

  /**
   * Clearing mThreadRunning stops any poll still running. finish() drops the wizard, so going back
   * from settings does not return to it.
   */
  private void openSettings() {
    AnalyticsManager.get().log(AnalyticsEvent.create("Button")
          .putString("action", "Click")
          .putString("activity", "Wizard")
          .putString("label", "Enabled")
    );

    mThreadRunning = false;
    Intent settings = new Intent(this, SettingsActivity.class);
    settings.putExtra("extra_hide_back", true);
    startActivity(settings);
    finish();
  }

  private boolean allSetup() {
    return SystemIMEHelper.get(this).isIMEEnabled() && SystemIMEHelper.get(this).isIMECurrent() && hasPermissions();
  }

  private boolean hasPermissions() {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Coming back from a system screen resumes this activity, and clearing the flag here stops a
    // poll started before leaving.
    mThreadRunning = false;
    bindViewState();

    AnalyticsManager.get().log(AnalyticsEvent.create("View")
          .putString("action", "Appear")
          .putString("label", "Wizard")
          .putBoolean("ExtensionEnabled", SystemIMEHelper.get(this).isIMEEnabled())
    );
  }

  @Override
  protected void onPause() {
    super.onPause();

    AnalyticsManager.get().log(AnalyticsEvent.create("View")
          .putString("action", "Disappear")
          .putBoolean("ExtensionEnabled", SystemIMEHelper.get(this).isIMEEnabled())
    );
  }

  /**
   * Keyboard not enabled: button 1 on, button 2 off. Enabled but not current: button 1 off, button
   * 2 on. Enabled and current but READ_CONTACTS missing: asks for the permission and leaves the
   * buttons as they are. Everything done: nothing changes.
   */
  private void bindViewState() {
    if (SystemIMEHelper.get(this).isIMEEnabled()) {
      if (!SystemIMEHelper.get(this).isIMECurrent()) {
        mButton1.setEnabled(false);
        mButton2.setEnabled(true);
      } else if (!hasPermissions()) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_PERMISSIONS);
      }
    } else {
      mButton1.setEnabled(true);
      mButton2.setEnabled(false);
    }
  }

  @OnClick(R.id.tutorial_button_1)
  public void onButton1Click() {
    // Enabling goes through a confirmation first; the system screen is opened from onConfirmClick.
    ConfirmDialog lConfirmDialog = new ConfirmDialog();
    lConfirmDialog.setConfirmListener(this);
    // This tag matches the lookup in onCreate.
    lConfirmDialog.show(getSupportFragmentManager(), "confirm_dialog");

    AnalyticsManager.get().log(AnalyticsEvent.create("Button")
          .putString("action", "Click")
          .putString("activity", "Wizard")
          .putString("label", "Enable")
    );
  }

  @OnClick(R.id.tutorial_button_2)
  public void onButton2Click() {
    // Does nothing while the keyboard is not enabled.
    if (SystemIMEHelper.get(this).isIMEEnabled()) {
      AnalyticsManager.get().log(AnalyticsEvent.create("Button")
            .putString("action", "Click")
            .putString("activity", "Wizard")
            .putString("label", "Select")
      );

      // Set before the thread starts, so its first loop check sees true.
      mThreadRunning = true;
      SystemIMEHelper.get(this).showInputmethodPicker();
      // Poll until the keyboard is picked as the current input method.
      Thread lPollingThread = new Thread(new Runnable() {

        @Override
        public void run() {
          // Re-checks every 100 ms until the flag is cleared or the keyboard becomes current; an
          // interrupted sleep is swallowed and polling carries on.
          while (mThreadRunning) {
            if (!SystemIMEHelper.get(TutorialActivity.this).isIMECurrent()) {
              try {
                Thread.sleep(100);
              } catch (Exception e) {

              }
            } else {
              AnalyticsManager.get().log(AnalyticsEvent.create("Button")
                      .putString("action", "Click")
                      .putString("activity", "Wizard")
                      .putString("label", "Selected")
              );
              // With the permission held, settings open at once. Otherwise the permission is
              // requested, and onRequestPermissionsResult opens settings.
              if (hasPermissions()) {
                openSettings();
              } else {
                ActivityCompat.requestPermissions(TutorialActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_PERMISSIONS);
              }
              // Ends the thread after a single hand-off.
              return;
            }

          }
        }
      });
      lPollingThread.start();
    }
  }

  @Override
  public void onConfirmClick() {
    // Nothing happens if the keyboard is already enabled.
    if (!SystemIMEHelper.get(this).isIMEEnabled()) {
      AnalyticsManager.get().log(AnalyticsEvent.create("Button")
            .putString("action", "Click")
            .putString("activity", "Wizard")
            .putString("label", "EnableConfirm")
      );

      mThreadRunning = true;
      Intent settings = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
      // The poll below keeps running while the system screen is shown, because nothing clears the
      // flag until this activity resumes.
      startActivity(settings);
      // Poll until the keyboard is enabled in system settings, then bring the wizard back.
      Thread lPollingThread = new Thread(new Runnable() {

        @Override
        public void run() {
          while (mThreadRunning) {
            if (!SystemIMEHelper.get(TutorialActivity.this).isIMEEnabled()) {
              try {
                Thread.sleep(100);
              } catch (Exception e) {

              }
            } else {
              // REORDER_TO_FRONT brings the existing wizard back over the settings screen, which
              // resumes it and refreshes the buttons through bindViewState.
              Intent myIntent = new Intent(TutorialActivity.this, TutorialActivity.class);
              myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
              startActivity(myIntent);

              AnalyticsManager.get().log(AnalyticsEvent.create("Button")
                    .putString("action", "Click")
                    .putString("activity", "Wizard")
                    .putString("label", "Enabled")
              );
              return;
            }
          }
        }
      });
      lPollingThread.start();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    openSettings();
  }
}
