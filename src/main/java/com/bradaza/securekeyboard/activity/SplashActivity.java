/*
 * Shows a splash layout labelled with the installed version name and code, then hands off to the
 * tutorial after a delay. onCreate schedules the hand-off on mHandler, which onDestroy clears.
 */
package com.bradaza.securekeyboard.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.activity.tutorial.TutorialActivity;

/**
 * Splash activity showing the version briefly before the tutorial
 */
public class SplashActivity extends BaseActivity {


    Handler mHandler;

    /*
     * Init handler and views.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Created in onCreate on the main thread, so the posted Runnable runs there after 2000 ms.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startTutorial();
            }
        }, 2000);

        TextView lTextView = (TextView) findViewById(R.id.version_info);
        // For example, versionName 1.1.0 and versionCode 30 show as v1.1.0 (30); if the lookup
        // fails, only v is shown.
        lTextView.setText("v" + formatVersion());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back during the splash: the tutorial is not started after the user left.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * @return Version information
     */
    private String formatVersion() {
        StringBuilder lStringBuilder = new StringBuilder();
        PackageInfo lPackageInfo;
        PackageManager lPackageManager = getPackageManager();
        // Any exception is swallowed, so a failed lookup yields an empty string instead of
        // crashing the splash.
        try {
            lPackageInfo = lPackageManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);

            lStringBuilder.append(lPackageInfo.versionName);
            lStringBuilder.append(" (");
            lStringBuilder.append(lPackageInfo.versionCode);

            lStringBuilder.append(")");
        } catch (Exception e) {

        }
        return lStringBuilder.toString();
    }

    /**
     * Starts the tutorial and closes the splash screen
     */
    private void startTutorial() {
        startActivity(new Intent(this, TutorialActivity.class));
        // finish removes the splash from the back stack, so Back from the tutorial does not return
        // here.
        finish();
    }
}
