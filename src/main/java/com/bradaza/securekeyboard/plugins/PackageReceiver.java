/*
 * Broadcast receiver that takes no action on any intent it receives.
 */
package com.bradaza.securekeyboard.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
