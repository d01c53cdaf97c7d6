/*
 * Runs AFClientService against a VPNApiServer started for each test and stopped after it. Each
 * callback-based client call becomes a blocking result by idling Robolectric's main looper until
 * the callback fires. The tests cover login, fetching and caching credentials, and choosing a
 * country from the server list. They also check how server refusals arrive as causes of the
 * ApiException.
 */
package com.bradaza.caketube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradaza.caketube.backend.VPNApiServer;
import com.bradaza.caketube.exceptions.ServerUnavailableException;
import com.bradaza.caketube.exceptions.SessionsExceedException;
import com.bradaza.caketube.exceptions.TrafficExceedException;
import com.bradaza.caketube.exceptions.UnauthorizedException;
import com.bradaza.caketube.pojo.CredentialsResponse;
import com.bradaza.caketube.pojo.LoginResponse;
import com.bradaza.caketube.pojo.ServerItem;
import com.bradaza.caketube.pojo.ServersResponse;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * AFClientService and CredentialsLoader against the stand-in VPN API server.
 */
@RunWith(RobolectricTestRunner.class)
public class CredentialsLoaderTest {
    private VPNApiServer mServer;
    private AFClientService mClient;

    @Before
    public void setUp() throws Exception {
        // The client takes its host from getUrl rather than a fixed address, so it follows
        // whatever port the server ends up on.
        mServer = VPNApiServer.start(0);
        mClient = AFClientService.newBuilder(RuntimeEnvironment.getApplication())
                .setHostUrl(mServer.getUrl()).setCarrierId("carrier").build();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Runs the main looper until pDone holds, for at most 10 s. */
    public static void idleUntil(BooleanSupplier pDone) throws InterruptedException {
        // 1000 rounds of a looper idle plus a 10 ms sleep give the 10 s cap; the sleep lets
        // background work progress between idles.
        for (int i = 0; i < 1000 && !pDone.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(pDone.getAsBoolean());
    }

    /** One client call's answer: the response or the ApiException. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object await(Consumer<ResponseCallback> pCall) throws InterruptedException {
        // Holds either outcome. The wait ends on the first non-null value, so a callback that
        // delivered null would run into the timeout.
        AtomicReference<Object> lAnswer = new AtomicReference<>();
        pCall.accept(new ResponseCallback() {
            public void success(Object pResponse) { lAnswer.set(pResponse); }
            public void failure(ApiException pE) { lAnswer.set(pE); }
        });
        idleUntil(() -> lAnswer.get() != null);
        return lAnswer.get();
    }

    private Throwable credentialsFailure() throws InterruptedException {
        // If the call succeeds, the cast throws ClassCastException, so each use also demands a
        // failure; the result is the cause the client wrapped in the ApiException.
        return ((ApiException) await(mClient::getCredentials)).getCause();
    }

    @Test
    public void loginThenCredentialsAreCachedAndVerifiedOnTheNextLoad() throws Exception {
        // Logs in first: without a login, getCredentials is refused, as the unauthorized case in
        // credentialErrorsGiveTheirExceptions shows.
        assertNotNull(((LoginResponse) await(pCb -> mClient.login(null, "anonymous", pCb))).getAccessToken());
        assertTrue(mClient.isLoggedIn());

        CredentialsResponse lFirst = (CredentialsResponse) await(mClient::getCredentials);
        assertEquals("OK", lFirst.getResult());
        assertEquals("127.0.0.1", lFirst.getIp());
        assertTrue(lFirst.getExpireTime() > System.currentTimeMillis());
        // Waits for the cache entry in the client's preferences, so the second fetch reads the
        // cache instead of racing its write.
        idleUntil(() -> mClient.prefs().contains("JSON_CACHE"));

        // A fresh fetch would be refused: the server allows this login one session.
        CredentialsResponse lSecond = (CredentialsResponse) await(mClient::getCredentials);
        // Equal username and password show that the second answer came from the cache.
        assertEquals(lFirst.getUsername(), lSecond.getUsername());
        assertEquals(lFirst.getPassword(), lSecond.getPassword());
    }

    @Test
    public void credentialsForACountryPickedFromTheServerList() throws Exception {
        await(pCb -> mClient.login(null, "anonymous", pCb));
        List<ServerItem> lCountries = ((ServersResponse) await(mClient::getServers)).getCountries();
        // Any listed country should be served; the last one in the list is used.
        mClient.setCountry(lCountries.get(lCountries.size() - 1));
        assertEquals("OK", ((CredentialsResponse) await(mClient::getCredentials)).getResult());
    }

    @Test
    public void credentialErrorsGiveTheirExceptions() throws Exception {
        // Before login the UnauthorizedException sits one level deeper than the other failures, as
        // the cause of the cause.
        assertTrue(credentialsFailure().getCause() instanceof UnauthorizedException);

        await(pCb -> mClient.login(null, "anonymous", pCb));
        mClient.setCountry(new Gson().fromJson("{\"country\":\"xx\"}", ServerItem.class));
        assertTrue(credentialsFailure() instanceof ServerUnavailableException);
        // Cleared so the cases that follow are not refused because of the unknown country.
        mClient.setCountry(null);

        mServer.setTrafficLeft(0);
        assertTrue(credentialsFailure() instanceof TrafficExceedException);
        // Restored so the next fetch succeeds again.
        mServer.setTrafficLeft(Long.MAX_VALUE);

        assertEquals("OK", ((CredentialsResponse) await(mClient::getCredentials)).getResult());
        // The cache is written in the background: cleared only once it is there.
        idleUntil(() -> mClient.prefs().contains("JSON_CACHE"));
        // With the cache gone, the client asks the server again, and the server refuses a second
        // session for this login.
        mClient.clearCache();
        assertTrue(credentialsFailure() instanceof SessionsExceedException);
    }
}
