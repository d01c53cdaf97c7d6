package com.bradaza.securekeyboard;

import com.bradaza.securekeyboard.analytics.AnalyticsManager;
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
        AnalyticsManager.create(this);
        Logger.registerStrategy(new AndroidLogStrategy(), LEVEL.VERBOSE);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_roboto_regular))
                .build());
    }
}
