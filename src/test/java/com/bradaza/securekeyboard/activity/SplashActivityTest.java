/*
 * Starts SplashActivity and checks its version label. It then advances Robolectric's main looper
 * by two seconds of virtual time, which fires the delayed start of TutorialActivity and finishes
 * the splash.
 */
package com.bradaza.securekeyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.activity.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void theSplashShowsTheVersionThenHandsOverToTheWizard() {
        SplashActivity lSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("v1.1.0 (30)", ((TextView) lSplash.findViewById(R.id.version_info)).getText().toString());

        // idleFor moves the looper's clock and runs the tasks due within two seconds, without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(TutorialActivity.class.getName(), shadowOf(lSplash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lSplash.isFinishing());
    }
}
