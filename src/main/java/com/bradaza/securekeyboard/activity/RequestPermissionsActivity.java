/*
 * Exists only to run one permission request and close once it is answered, whatever the answer. It
 * sets no result, so whatever started it must check the permissions again to learn the outcome.
 */
package com.bradaza.securekeyboard.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

/**
 * Lets the keyboard service ask for runtime permissions, which only an activity can: requests the
 * permissions in {@link #EXTRA_PERMISSION_NAME} and finishes on the answer. It shows nothing but
 * the system's permission dialog.
 */
public class RequestPermissionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String EXTRA_PERMISSION_NAME = "extra_permission_name";
    private static final int REQUEST_CODE_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity is still waiting for the answer to the first request.
        if (savedInstanceState == null) {
            // A missing extra passes null names to the request.
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSION_NAME), REQUEST_CODE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every answer, granted or denied, just closes the activity.
        finish();
    }
}
