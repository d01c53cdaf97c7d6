/*
 * Walks the app's first-run flow on Robolectric, building each activity from the intent the
 * previous one recorded and saving a screenshot of each screen through png. The system screens are
 * not built, so the test plays the user's part in them: it enables the keyboard in the shadow
 * InputMethodManager and writes DEFAULT_INPUT_METHOD itself. Steps that the wizard's worker thread
 * drives are awaited by polling, nextStarted for the next started activity and a loop for the
 * permission request.
 */
package com.bradaza.securekeyboard.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.activity.settings.SettingsActivity;
import com.bradaza.securekeyboard.activity.tutorial.TutorialActivity;
import com.bradaza.securekeyboard.service.SecureInputIME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

/**
 * Starts the app as the launcher does when its icon is tapped and walks on as a user on a fresh
 * device does: the splash, the setup wizard, its confirm dialog, the system settings where the
 * keyboard is switched on, the wizard again, the system picker where it is selected, the contacts
 * permission, then settings. Prints each activity's name and writes each screen's PNG under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private final Application mApplication = RuntimeEnvironment.getApplication();
    /**
     * Numbers the PNGs in the order taken, so the files sort in the order the screens appeared.
     */
    private int mScreen;

    @Test
    public void iconTapShowsSplashThenWizardThenSettings() throws Exception {
        Intent lIntent = mApplication.getPackageManager().getLaunchIntentForPackage(mApplication.getPackageName());
        start(lIntent);
        // Advances the main looper's clock by two seconds so the splash screen's delayed work runs
        // and starts the wizard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ActivityController<?> lWizard = start(shadowOf(mApplication).getNextStartedActivity());
        lWizard.get().findViewById(R.id.tutorial_button_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog is whichever dialog was shown last.
        AlertDialog lDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        png(lDialog.getWindow().getDecorView(), "ConfirmDialog");
        lDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // In the system's input method settings the user switches the keyboard on.
        System.out.println(nextStarted().getAction());
        // The wizard is paused and stopped as when another screen covers it.
        lWizard.pause().stop();
        InputMethodManager lManager = (InputMethodManager) mApplication.getSystemService(Context.INPUT_METHOD_SERVICE);
        // From here the enabled list holds an entry for the app's package and SecureInputIME.
        shadowOf(lManager).setEnabledInputMethodInfoList(Collections.singletonList(
                new InputMethodInfo(mApplication.getPackageName(), SecureInputIME.class.getName(), "SecureKeyboard", null)));
        // The wizard's worker thread sees it and brings the wizard back.
        assertEquals(TutorialActivity.class.getName(), nextStarted().getComponent().getClassName());
        // restart, start and resume bring the same wizard instance back to the front.
        lWizard.restart().start().resume();
        png(lWizard.get().getWindow().getDecorView(), lWizard.get().getClass().getName());

        // In the system's picker the user selects it, then allows the contacts.
        lWizard.get().findViewById(R.id.tutorial_button_2).performClick();
        // The selected keyboard is stored as the package name, a slash and the service's class
        // name.
        Settings.Secure.putString(mApplication.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                mApplication.getPackageName() + "/" + SecureInputIME.class.getName());
        // Waits up to 500 × 10 ms = 5 s for the worker thread to request the permission.
        for (int i = 0; i < 500 && shadowOf(lWizard.get()).getLastRequestedPermission() == null; i++) {
            Thread.sleep(10);
        }
        // The grant is recorded before the callback, so a permission check made there succeeds.
        shadowOf(mApplication).grantPermissions(Manifest.permission.READ_CONTACTS);
        lWizard.get().onRequestPermissionsResult(16, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The intent the wizard starts after the grant must name SettingsActivity.
        Activity lSettings = start(nextStarted()).get();
        assertEquals(SettingsActivity.class, lSettings.getClass());
    }

    /**
     * The next activity the app started, waiting up to 5 s for a worker thread to start it.
     */
    private Intent nextStarted() throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so each call moves on to the next;
        // null is returned after 500 empty polls.
        Intent lIntent = shadowOf(mApplication).getNextStartedActivity();
        for (int i = 0; i < 500 && lIntent == null; i++) {
            Thread.sleep(10);
            lIntent = shadowOf(mApplication).getNextStartedActivity();
        }
        return lIntent;
    }

    /**
     * Creates and resumes the activity the intent names, prints its name and writes its PNG.
     */
    private ActivityController<?> start(Intent pIntent) throws Exception {
        // The class comes from the intent's component, so an intent without one fails with a
        // NullPointerException here.
        Class<? extends Activity> lClass = Class.forName(pIntent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the activity through create, start, post-create, resume and visible.
        ActivityController<?> lController = Robolectric.buildActivity(lClass, pIntent).setup();
        png(lController.get().getWindow().getDecorView(), lClass.getName());
        return lController;
    }

    private void png(View pView, String pName) throws Exception {
        System.out.println(pName);
        // Measures and lays the view out at a fixed 480 × 800 pixels, so every screenshot has the
        // same size.
        pView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pView.layout(0, 0, 480, 800);
        Bitmap lBitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        pView.draw(new Canvas(lBitmap));
        // The counter plus the name after its last dot: the third shot of a TutorialActivity gives
        // 3-TutorialActivity.png, and "ConfirmDialog", with no dot, is used whole.
        File lFile = new File("target/screens/" + (++mScreen) + "-" + pName.substring(pName.lastIndexOf('.') + 1) + ".png");
        // Creates target/screens on first use.
        lFile.getParentFile().mkdirs();
        try (FileOutputStream lOut = new FileOutputStream(lFile)) {
            lBitmap.compress(Bitmap.CompressFormat.PNG, 100, lOut);
        }
    }
}
