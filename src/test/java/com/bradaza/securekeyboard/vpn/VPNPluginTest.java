/*
 * Drives the keyboard's VPN panel against a local VPNApiServer, with the same setup as
 * VPNPluginHelperTest done inline. The helper logs in, the IME starts on an EditText and the VPN
 * plugin is applied. The test checks the status text reads not connected, clicks the panel's
 * toggle and answers the VPN prepare request. Finally it checks the status shows the elapsed time.
 * The property restore and the server stop run at the end of the test, not in an @After.
 */
package com.bradaza.securekeyboard.vpn;

import static com.bradaza.caketube.CredentialsLoaderTest.idleUntil;
import static com.bradaza.securekeyboard.keyboards.emoji.EmojiPluginTest.startIme;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bradaza.caketube.AFConnectionService;
import com.bradaza.caketube.AFConnectionService.VPNConnectionState;
import com.bradaza.caketube.backend.VPNApiServer;
import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.plugins.PluginManager;
import com.bradaza.securekeyboard.service.SecureInputIME;

import de.blinkt.openvpn.api.ExternalOpenVPNService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The VPN panel in the keyboard against the stand-in VPN API server and OpenVPN service, set up as
 * VPNPluginHelperTest does.
 */
@RunWith(RobolectricTestRunner.class)
public class VPNPluginTest {

    @Test
    public void thePanelsToggleConnectsAndShowsTheElapsedTime() throws Exception {
        VPNApiServer lServer = VPNApiServer.start(0);
        // The replaced value is kept so the last lines can put it back.
        String lHostUrl = System.setProperty("vpn.host.url", lServer.getUrl());
        Application lApplication = RuntimeEnvironment.getApplication();
        shadowOf(lApplication).setComponentNameAndServiceForBindService(
                new ComponentName(lApplication, ExternalOpenVPNService.class),
                Robolectric.buildService(ExternalOpenVPNService.class).create().get().onBind(null));
        // The application's start gave the helper the address of no server.
        Field lInstance = VPNPluginHelper.class.getDeclaredField("instance");
        lInstance.setAccessible(true);
        lInstance.set(null, null);
        // With the field cleared, get builds a fresh helper around this application, and init and
        // login then use the local server.
        VPNPluginHelper lHelper = VPNPluginHelper.get(lApplication);
        lHelper.init(lApplication);
        idleUntil(lHelper::isLoggedIn);

        SecureInputIME lIme = startIme(new EditText(lApplication));
        // Built-ins: the material keyboard, emoji, VPN, voice.
        lIme.applyPlugin(PluginManager.with(lIme).getAllPlugins().get(2));
        // The status view is looked up in the IME window only after the plugin has been applied,
        // since that is when the panel's views exist.
        TextView lStatus = lIme.getWindow().findViewById(R.id.status);
        // Before the toggle, the status is the plain not-connected string.
        assertEquals(lApplication.getString(R.string.vpn_plugin_status_not_connected), lStatus.getText().toString());
        ((View) lStatus.getParent()).findViewById(R.id.toggle).performClick();

        // Clicking the toggle makes the app start VPNConnectActivity, which Robolectric only
        // records, so the test builds the activity from that intent.
        VPNConnectActivity lActivity = Robolectric.buildActivity(VPNConnectActivity.class,
                shadowOf(lApplication).getNextStartedActivity()).setup().get();
        // The system's VPN permission dialog, answered by the user.
        Intent[] lDialog = new Intent[1];
        // Poll until the VPN prepare request appears; any other request started for a result is
        // consumed and ignored.
        idleUntil(() -> {
            ShadowActivity.IntentForResult lNext = shadowOf(lActivity).getNextStartedActivityForResult();
            if (lNext != null && lNext.requestCode == AFConnectionService.VPN_PREPARE_REQUEST) {
                lDialog[0] = lNext.intent;
            }
            return lDialog[0] != null;
        });
        // RESULT_OK grants the VPN permission, so the connection goes ahead.
        shadowOf(lActivity).receiveResult(lDialog[0], Activity.RESULT_OK, null);
        // The wait is on the helper's state, which changes before the panel text does.
        idleUntil(() -> lHelper.getConnectionStatus() == VPNConnectionState.CONNECTED);
        // The panel refreshes a second after the state changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The connected string is formatted with "00:0\\d" as its argument and used as a pattern,
        // so it matches elapsed times 00:00 through 00:09. The first argument shows the actual
        // text when the match fails.
        assertTrue(lStatus.getText().toString(), lStatus.getText().toString().matches(
                lApplication.getString(R.string.vpn_plugin_status_connected, "00:0\\d")));

        // The property and the server go back to their state from before the test.
        System.setProperty("vpn.host.url", lHostUrl);
        lServer.stop();
    }
}
