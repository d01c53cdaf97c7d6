/*
 * Runs process-wide setup when the app starts: registers a verbose Android logging strategy,
 * creates the analytics manager, initializes the VPN plugin helper, then sets Calligraphy's
 * default font.
 */
package com.bradaza.securekeyboard;

import com.bradaza.securekeyboard.analytics.AnalyticsManager;
import com.bradaza.securekeyboard.vpn.VPNPluginHelper;
import com.pridevik.AndroidLogStrategy;
import com.pridevik.LEVEL;
import com.pridevik.Logger;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Custom implementation of application for keyboard
 */
public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.registerStrategy(new AndroidLogStrategy(), LEVEL.VERBOSE);
        AnalyticsManager.create(this);
        VPNPluginHelper.get(this).init(this);
        // The default font comes from a string resource that holds an asset path.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_roboto_regular))
                .build());
    }
}
