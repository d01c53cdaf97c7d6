/*
 * Starts a VPN connection through VPNPluginHelper and closes itself once an outcome arrives. It
 * finishes on CONNECTED, on any permission result or on an auth error. It forwards onStart, onStop
 * and activity results to the AFConnectionService that connect returns.
 */
package com.bradaza.securekeyboard.vpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.bradaza.caketube.AFConnectionService;

public class VPNConnectActivity extends Activity {

    private AFConnectionService mAFConnectionService;
    private boolean mStarted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VPNPluginHelper.get(this).setConnectionStateListener(new AFConnectionService.VPNConnectionStateListener() {
            @Override
            public void onVPNConnectionStateChanged(AFConnectionService.VPNConnectionState pVPNConnectionState) {
                // Only CONNECTED ends the screen; every other state leaves it open.
                switch (pVPNConnectionState) {
                    case CONNECTED:
                        finish();
                    break;
                }
            }

            @Override
            public void onVPNPermissionRequested() {

            }

            @Override
            public void onVPNPermissionGranted(boolean pGranted) {
                // Finishes whether permission was granted or refused.
                finish();
            }
        });
        // The state listener is set before connect runs, so it is already in place for the
        // connection this starts.
        mAFConnectionService = VPNPluginHelper.get(this).connect(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        VPNPluginHelper.get(this).setHelperListener(new VPNPluginHelper.HelperListener() {
            @Override
            public void onAuthError() {
                Toast.makeText(VPNConnectActivity.this, "Failed to connect", Toast.LENGTH_LONG).show();
                finish();
            }
        });
        mAFConnectionService.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop, so the auth error toast can only appear between onStart and onStop.
        VPNPluginHelper.get(this).setHelperListener(null);
        mAFConnectionService.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on unchanged.
        mAFConnectionService.onActivityResult(requestCode, resultCode, data);
    }
}
