/*
 * Gets VPN credentials for a listener, preferring a cached copy in shared preferences. load starts
 * a background task that reads the cached JSON and keeps it only if its protocol matches and it
 * has not expired. Back on the main thread, missing or certificate-less credentials trigger a
 * fresh backend request, and otherwise the cached username and password are verified with the
 * backend. Both response callbacks end in credentialLoadSuccess or credentialLoadFailure, and
 * fresh credentials with an OK result are written back to the cache by a second background task.
 * loadedCredentials is the state shared across these tasks and callbacks.
 */
package com.bradaza.caketube;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.bradaza.caketube.exceptions.ServerUnavailableException;
import com.bradaza.caketube.exceptions.SessionsExceedException;
import com.bradaza.caketube.exceptions.TrafficExceedException;
import com.bradaza.caketube.exceptions.UnauthorizedException;
import com.bradaza.caketube.pojo.CredentialsResponse;
import com.bradaza.caketube.pojo.ServerItem;
import com.bradaza.caketube.pojo.VerifyResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CredentialsLoader {

    private static final Logger logger = LoggerFactory.getLogger(CredentialsLoader.class);
    private Context context;
    private ResponseCallback<CredentialsResponse> loaderListener;
    private AFClientService api;
    /**
     * Compared with the cached entry's protocol and mapped to the request type, so set it before
     * load.
     */
    private Protocol protocol = Protocol.AUTO;

    /**
     * Written by background tasks and callbacks and read on the main thread; every failure path
     * leaves it null.
     */
    private CredentialsResponse loadedCredentials = null;

    public CredentialsLoader(AFClientService api, Context context) {
        this.context = context;
        this.api = api;
    }

    /**
     * Each call starts a new task. Results reach the listener only if it is not null at that
     * moment, so set the listener first.
     */
    public void load() {
        new CredentialsPrefsLoader().execute();
    }

    public void setLoaderListener(ResponseCallback<CredentialsResponse> listener) {
        this.loaderListener = listener;
    }

    private void onSharedPrefsLoaded() {
        // Cached credentials without an OpenVPN certificate count as none, because the certificate
        // goes into the tunnel config.
        if (loadedCredentials == null || loadedCredentials.getOpenvpnCert() == null) {
            // No creds available
            loadCredentialsOnline();
        } else {
            checkSavedCredentialsOnline();
        }
    }

    /**
     * Clears the stored country before requesting; the verify callback takes this path when the
     * server reports SERVER_UNAVAILABLE.
     */
    private void forceLoadCredentialsOnline() {
        api.setCountry(null); // remove latest country code
        loadCredentialsOnline();
    }

    private void loadCredentialsOnline() {
        logger.info("Loading credentials from backend");
        // AUTO keeps "openvpn", TCP gives "openvpn-tcp" and UDP gives "openvpn-udp".
        String type = "openvpn";
        if (protocol == Protocol.TCP)
            type = "openvpn-tcp";
        else if (protocol == Protocol.UDP)
            type = "openvpn-udp";
        // Get country from prefs
        ServerItem country = api.getCountry();
        if (country != null) {
            api.getClient().credentials(api.token(), country.getCountry(), type, loadCb);
        } else
            api.getClient().credentials(api.token(), null, type, loadCb);
    }

    private void checkSavedCredentialsOnline() {
        logger.info("Checking saved credentials with backend");
        // Sends the cached username and password; verifyCb decides whether to keep them, fetch new
        // ones or fail.
        api.getClient().verify(loadedCredentials.getUsername(), loadedCredentials.getPassword(), verifyCb);
    }

    private void credentialLoadSuccess() {
        if (loaderListener != null)
            loaderListener.success(loadedCredentials);
    }

    /**
     * After any failure loadedCredentials is null, and the error reaches the listener wrapped by
     * ApiException.unexpected.
     */
    private void credentialLoadFailure(Throwable e) {
        loadedCredentials = null;
        if (loaderListener != null)
            loaderListener.failure(ApiException.unexpected(e));
    }

    private Callback<VerifyResponse> verifyCb = new Callback<VerifyResponse>() {
        @Override
        public void success(VerifyResponse verifyResponse, Response response) {
            String status = verifyResponse.getResult();
            // A missing result is handled like INVALID: fresh credentials are requested.
            if (status == null) {
                loadCredentialsOnline();
            } else if ("OK".equals(status)) {
                // Credentials are still valid
                credentialLoadSuccess();
            } else if ("INVALID".equals(status)) {
                // Credentials are invalid, try to load from server
                loadCredentialsOnline();
            } else if ("SERVER_UNAVAILABLE".equals(status)) {
                // Init again and get other country.
                forceLoadCredentialsOnline();
            } else if ("SESSIONS_EXCEED".equals(status)) {
                credentialLoadFailure(new SessionsExceedException());
            } else if ("TRAFFIC_EXCEED".equals(status)) {
                credentialLoadFailure(new TrafficExceedException());
            } else
                credentialLoadFailure(new ServerUnavailableException("Caused by unknown error"));
        }

        @Override
        public void failure(RetrofitError error) {
            // Only an unauthorized cause reaches the listener; any other failure, such as a
            // network error, falls back to requesting fresh credentials.
            if (error.getCause() instanceof UnauthorizedException) {
                logger.info("Unable to load credentials, unauthorized");
                // Redirect auth exception everywhere
                credentialLoadFailure(error.getCause());
            } else
                loadCredentialsOnline();
        }
    };

    private Callback<CredentialsResponse> loadCb = new Callback<CredentialsResponse>() {
        @Override
        public void success(CredentialsResponse credentialsResponse, Response response) {
            if (credentialsResponse == null) {
                credentialLoadFailure(new Throwable("Unknown error while loading credentials onlines"));
            } else {
                // A result the response itself turns into an error is reported first; the result
                // string is compared only when it gives none.
                Throwable error = credentialsResponse.resultAsThrowable();
                if (error != null) {
                    credentialLoadFailure(error);
                } else {
                    // Assigned before the result check; for a non-OK result credentialLoadFailure
                    // sets it back to null.
                    loadedCredentials = credentialsResponse;
                    if ("OK".equals(credentialsResponse.getResult())) {
                        // Save credentials to sharedprefs
                        new CredentialsPrefsSaver().execute();
                        credentialLoadSuccess();
                    } else if ("SERVER_UNAVAILABLE".equals(credentialsResponse.getResult())) {
                        credentialLoadFailure(new ServerUnavailableException());
                    } else if ("SESSIONS_EXCEED".equals(credentialsResponse.getResult())) {
                        credentialLoadFailure(new SessionsExceedException());
                    } else if ("TRAFFIC_EXCEED".equals(credentialsResponse.getResult())) {
                        credentialLoadFailure(new TrafficExceedException());
                    } else
                        credentialLoadFailure(new ServerUnavailableException("Caused by unknown error"));
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            credentialLoadFailure(error);
        }
    };

    private class CredentialsPrefsLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Every branch sets loadedCredentials, so a stale value from an earlier load never
            // survives; onPostExecute then continues on the main thread.
            SharedPreferences prefs = api.prefs();
            String json = prefs.getString("JSON_CACHE", "");
            if (!TextUtils.isEmpty(json)) {
                Gson gson = new Gson();
                CredentialsResponse creds = gson.fromJson(json, CredentialsResponse.class);
                // Protocol is checked before expiry, so a cached entry for another protocol is
                // dropped even when unexpired. Expiry is compared with System.currentTimeMillis,
                // so it is read as epoch milliseconds.
                if (!creds.isProtocolEquals(protocol)) {
                    loadedCredentials = null;
                    logger.info("Cached credentials protocol '{}' does not match the target protocol '{}'. Invalidating...", creds.getProtocol(), protocol);
                } else if (creds.getExpireTime() > System.currentTimeMillis()) {
                    // Credentials are actual.
                    logger.info("Credentials loaded from sharedprefs");
                    loadedCredentials = creds;
                } else {
                    logger.info("Credentials from sharedprefs are expired");
                    loadedCredentials = null;
                }
            } else {
                loadedCredentials = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onSharedPrefsLoaded();
        }
    }

    /**
     * Clear sharedprefs credential cache
     */
    public void clearCache() {
        // Removes both the cached credentials and the country_key_ng entry, and apply writes the
        // change asynchronously. A load already running is not stopped and may still set
        // loadedCredentials.
        SharedPreferences prefs = api.prefs();
        prefs.edit()
                .remove("JSON_CACHE")
                .remove("country_key_ng")
                .apply();
        loadedCredentials = null;
    }

    private class CredentialsPrefsSaver extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Logs instead of writing when loadedCredentials was cleared between scheduling and
            // running.
            if (loadedCredentials == null) {
                logger.error("Unable to save credentials to sharedprefs: they are null");
            } else {
                Gson gson = new Gson();
                String json = gson.toJson(loadedCredentials);
                SharedPreferences prefs = api.prefs();
                SharedPreferences.Editor editor = prefs.edit();
                // Overwrites any earlier cache with the Gson form that CredentialsPrefsLoader
                // reads back.
                editor.putString("JSON_CACHE", json);
                editor.apply();
                logger.debug("Credentials saved to sharedprefs, " + json.length() + " bytes");
            }
            return null;
        }

    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }
}
