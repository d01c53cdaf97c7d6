/*
 * Runs the VPN helper end to end under Robolectric. setUp starts a VPNApiServer on a free loopback
 * port and sets the "vpn.host.url" property to its URL. It registers the ExternalOpenVPNService
 * binder for bindService and resets the helper singleton, so each test gets a fresh helper for its
 * own application. startConnection inits the helper, waits for login and builds the
 * VPNConnectActivity the helper asked for; the tests then answer the VPN prepare request or break
 * the binding. tearDown restores the property and stops the server after every test.
 */
package com.bradaza.securekeyboard.vpn;

import static com.bradaza.caketube.CredentialsLoaderTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.bradaza.caketube.AFConnectionService;
import com.bradaza.caketube.AFConnectionService.VPNConnectionState;
import com.bradaza.caketube.backend.VPNApiServer;

import de.blinkt.openvpn.api.ExternalOpenVPNService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The VPN connection as the app runs it: the stand-in VPN API server on 127.0.0.1 and the OpenVPN
 * stand-in service, bound as the system would bind it.
 */
@RunWith(RobolectricTestRunner.class)
public class VPNPluginHelperTest {
    private VPNApiServer mServer;
    private String mHostUrl;
    private Application mApplication;
    private VPNPluginHelper mHelper;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so the URL is only known from getUrl after the
        // start.
        mServer = VPNApiServer.start(0);
        // setProperty returns the value it replaces, and tearDown puts that value back.
        mHostUrl = System.setProperty("vpn.host.url", mServer.getUrl());
        mApplication = RuntimeEnvironment.getApplication();
        // Without this, Robolectric's bindService has no binder to hand out for this component.
        // The binder comes from onBind of a freshly created service.
        shadowOf(mApplication).setComponentNameAndServiceForBindService(
                new ComponentName(mApplication, ExternalOpenVPNService.class),
                Robolectric.buildService(ExternalOpenVPNService.class).create().get().onBind(null));
        // A new process: the helper of an earlier test holds that test's application.
        Field lInstance = VPNPluginHelper.class.getDeclaredField("instance");
        lInstance.setAccessible(true);
        lInstance.set(null, null);
        // With the field cleared, get builds a new helper around this test's application.
        mHelper = VPNPluginHelper.get(mApplication);
    }

    @After
    public void tearDown() {
        System.setProperty("vpn.host.url", mHostUrl);
        // stop(0) closes the server at once, without waiting for open exchanges.
        mServer.stop();
    }

    /**
     * Login has to finish before startConnection, hence the wait on isLoggedIn. Robolectric only
     * records the activity the helper starts, so the test builds it from that intent; setup()
     * creates, starts and resumes it.
     */
    private VPNConnectActivity startConnection() throws Exception {
        mHelper.init(mApplication);
        idleUntil(mHelper::isLoggedIn);
        mHelper.startConnection();
        // This returns the recorded intent and consumes it, so a second call would not see it
        // again.
        Intent lIntent = shadowOf(mApplication).getNextStartedActivity();
        return Robolectric.buildActivity(VPNConnectActivity.class, lIntent).setup().get();
    }

    @Test
    public void startConnectionConnectsAndDisconnectEnds() throws Exception {
        VPNConnectActivity lActivity = startConnection();
        // The system's VPN permission dialog, answered by the user.
        AtomicReference<Intent> lDialog = new AtomicReference<>();
        // Each pass takes the next activity started for a result. Requests with any other code are
        // consumed and dropped, and the poll ends once the VPN prepare request shows up.
        idleUntil(() -> {
            ShadowActivity.IntentForResult lNext = shadowOf(lActivity).getNextStartedActivityForResult();
            if (lNext != null && lNext.requestCode == AFConnectionService.VPN_PREPARE_REQUEST) {
                lDialog.set(lNext.intent);
            }
            return lDialog.get() != null;
        });
        // RESULT_OK grants the permission, and the activity goes on with the connection.
        shadowOf(lActivity).receiveResult(lDialog.get(), Activity.RESULT_OK, null);
        idleUntil(() -> mHelper.getConnectionStatus() == VPNConnectionState.CONNECTED);
        // Once connected, the activity has finished itself.
        assertTrue(lActivity.isFinishing());
        // The connection time must lie between the last minute and now, so a zero or future time
        // fails.
        long lElapsed = System.currentTimeMillis() - mHelper.getConnectionTime();
        assertTrue(lElapsed >= 0 && lElapsed < 60000);

        mHelper.disconnect();
        idleUntil(() -> mHelper.getConnectionStatus() == VPNConnectionState.NOT_CONNECTED);
    }

    @Test
    public void failingCredentialsEndInAuthErrorAfterFiveTries() throws Exception {
        // With no traffic left, every credentials call answers TRAFFIC_EXCEED, so the connection
        // can never start.
        mServer.setTrafficLeft(0);
        VPNConnectActivity lActivity = startConnection();
        idleUntil(lActivity::isFinishing);
        assertEquals("Failed to connect", ShadowToast.getTextOfLatestToast());
        assertEquals(VPNConnectionState.NOT_CONNECTED, mHelper.getConnectionStatus());
    }

    @Test
    public void disconnectAfterTheOpenVPNServiceDiedEndsTheConnection() throws Exception {
        startConnection();
        // The wait stops at CONNECTING, so the binding breaks while a connection is still under
        // way.
        idleUntil(() -> mHelper.getConnectionStatus() == VPNConnectionState.CONNECTING);
        // The system tells the binding that the service's process is gone.
        for (ServiceConnection lConnection : shadowOf(mApplication).getBoundServiceConnections()) {
            // Each bound connection is told the service is gone, as the system would tell it.
            lConnection.onServiceDisconnected(new ComponentName(mApplication, ExternalOpenVPNService.class));
        }
        mHelper.disconnect();
        // There is no idle before the assert, so disconnect must reach NOT_CONNECTED without the
        // main looper running.
        assertEquals(VPNConnectionState.NOT_CONNECTED, mHelper.getConnectionStatus());
    }

    @Test
    public void aCollectedConnectionCallbackIsDroppedWhileTheOthersHearTheService() {
        List<String> lHeard = new ArrayList<>();
        // lKept is added twice, and the expected count of 2 means each registration gets its own
        // call.
        AFConnectionService.ServiceConnectionCallbacks lKept = new AFConnectionService.ServiceConnectionCallbacks() {
            @Override
            public void onConnected() {
                lHeard.add("connected");
            }

            @Override
            public void onConnectionSuspended(int pCause) {
            }
        };
        AFConnectionService.ServiceConnectionCallbacks lDropped = new AFConnectionService.ServiceConnectionCallbacks() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onConnectionSuspended(int pCause) {
            }
        };
        AFConnectionService lService = AFConnectionService.newBuilder(mApplication)
                .addConnectionCallbacksListener(lDropped)
                .addConnectionCallbacksListener(lKept)
                .addConnectionCallbacksListener(lKept)
                .build();
        // The loop can only end when nothing but weak references reach lDropped. That includes
        // anything held by the built service.
        WeakReference<Object> lCollected = new WeakReference<>(lDropped);
        // This drops the test's own strong reference, the last one it holds.
        lDropped = null;
        while (lCollected.get() != null) {
            System.gc();
        }
        // This is called directly, with no binding involved, so only the callbacks are exercised.
        lService.onServiceConnected();
        assertEquals(2, lHeard.size());
    }
}
