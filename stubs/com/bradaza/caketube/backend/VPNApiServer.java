// Stand-in for the caketube VPN backend, a sign-in and credentials service that can't be had here:
// a small HTTP server on 127.0.0.1 answering CakeClient's calls, its state kept in memory. Login
// issues an access token and logout ends it with the credentials issued for it; credentials and
// subscriber need a live token (HTTP 401 otherwise); verify checks a pair it issued. Start:
// java with main(port), or start(0) on a free port; the app reaches it through -Dvpn.host.url.
package com.bradaza.caketube.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class VPNApiServer implements HttpHandler {
    /** Live credentials one login may hold at once. */
    static final int MAX_SESSIONS = 1;
    static final long CREDENTIALS_LIFETIME = 60 * 60 * 1000L;
    static final int VPN_PORT = 1194;
    static final List<String> COUNTRIES = Arrays.asList("de", "nl", "us");

    private HttpServer mHttpServer;
    /** Access token to subscriber id. */
    private final Map<String, Long> mLogins = new HashMap<>();
    /** Username to its password, access token and expiry. */
    private final Map<String, Issued> mIssued = new HashMap<>();
    private final String mCertificate;
    private long mTrafficLeft = Long.MAX_VALUE;
    private long mLastSubscriberId;

    private static class Issued {
        String mPassword;
        String mToken;
        long mExpireTime;
    }

    private VPNApiServer() {
        byte[] lKey = new byte[48];
        new SecureRandom().nextBytes(lKey);
        mCertificate = "-----BEGIN CERTIFICATE-----\n" + Base64.getEncoder().encodeToString(lKey)
                + "\n-----END CERTIFICATE-----";
    }

    public static VPNApiServer start(int pPort) throws IOException {
        VPNApiServer lServer = new VPNApiServer();
        lServer.mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
        lServer.mHttpServer.createContext("/", lServer);
        lServer.mHttpServer.start();
        return lServer;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mHttpServer.getAddress().getPort();
    }

    public void stop() {
        mHttpServer.stop(0);
    }

    /** The carrier's traffic left, in bytes: at zero or below credentials answer TRAFFIC_EXCEED. */
    public synchronized void setTrafficLeft(long pBytes) {
        mTrafficLeft = pBytes;
    }

    @Override
    public synchronized void handle(HttpExchange pExchange) throws IOException {
        Map<String, String> lParams = params(pExchange);
        String lPath = pExchange.getRequestURI().getPath();
        boolean lNeedsToken = lPath.equals("/user/credentials") || lPath.equals("/user/subscriber");
        Map<String, Object> lAnswer = lNeedsToken && !mLogins.containsKey(lParams.get("access_token"))
                ? null : answer(lPath, lParams, pExchange.getLocalAddress().getAddress().getHostAddress());
        byte[] lBody = new Gson().toJson(lAnswer).getBytes("UTF-8");
        pExchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        pExchange.sendResponseHeaders(lAnswer != null ? 200 : lNeedsToken ? 401 : 404, lBody.length);
        try (OutputStream lOut = pExchange.getResponseBody()) {
            lOut.write(lBody);
        }
    }

    /** Null for an unknown path. */
    private Map<String, Object> answer(String pPath, Map<String, String> pParams, String pHost) {
        String lToken = pParams.get("access_token");
        Map<String, Object> lAnswer = new HashMap<>();
        lAnswer.put("result", "OK");
        switch (pPath) {
            case "/user/login":
                String lNewToken = UUID.randomUUID().toString();
                mLogins.put(lNewToken, ++mLastSubscriberId);
                lAnswer.put("access_token", lNewToken);
                lAnswer.put("subscriber", Collections.singletonMap("id", mLastSubscriberId));
                return lAnswer;
            case "/user/logout":
                mLogins.remove(lToken);
                mIssued.values().removeIf(pIssued -> pIssued.mToken.equals(lToken));
                return lAnswer;
            case "/user/subscriber":
                lAnswer.put("subscriber", Collections.singletonMap("id", mLogins.get(lToken)));
                return lAnswer;
            case "/user/countries":
                List<Map<String, String>> lCountries = new ArrayList<>();
                for (String lCountry : COUNTRIES) {
                    lCountries.add(Collections.singletonMap("country", lCountry));
                }
                lAnswer.put("countries", lCountries);
                return lAnswer;
            case "/user/verify":
                Issued lIssued = mIssued.get(pParams.get("username"));
                boolean lValid = lIssued != null && lIssued.mPassword.equals(pParams.get("password"))
                        && lIssued.mExpireTime > System.currentTimeMillis();
                lAnswer.put("result", lValid ? "OK" : "INVALID");
                return lAnswer;
            case "/user/credentials":
                lAnswer.put("result", credentials(lToken, pParams, pHost, lAnswer));
                return lAnswer;
            default:
                return null;
        }
    }

    /** Issues a new pair into pAnswer, or gives the reason it can't. */
    private String credentials(String pToken, Map<String, String> pParams, String pHost, Map<String, Object> pAnswer) {
        String lCountry = pParams.get("country");
        if (lCountry != null && !COUNTRIES.contains(lCountry)) {
            return "SERVER_UNAVAILABLE";
        }
        if (mTrafficLeft <= 0) {
            return "TRAFFIC_EXCEED";
        }
        int lSessions = 0;
        for (Iterator<Issued> lIt = mIssued.values().iterator(); lIt.hasNext(); ) {
            Issued lIssued = lIt.next();
            if (lIssued.mExpireTime <= System.currentTimeMillis()) {
                lIt.remove();
            } else if (lIssued.mToken.equals(pToken)) {
                lSessions++;
            }
        }
        if (lSessions >= MAX_SESSIONS) {
            return "SESSIONS_EXCEED";
        }
        Issued lIssued = new Issued();
        String lUsername = "vpn" + UUID.randomUUID().toString().substring(0, 8);
        lIssued.mPassword = UUID.randomUUID().toString();
        lIssued.mToken = pToken;
        lIssued.mExpireTime = System.currentTimeMillis() + CREDENTIALS_LIFETIME;
        mIssued.put(lUsername, lIssued);
        pAnswer.put("username", lUsername);
        pAnswer.put("password", lIssued.mPassword);
        pAnswer.put("ip", pHost);
        pAnswer.put("port", VPN_PORT);
        pAnswer.put("protocol", "openvpn-tcp".equals(pParams.get("type")) ? "tcp" : "udp");
        pAnswer.put("openvpn_cert", mCertificate);
        pAnswer.put("expire_time", lIssued.mExpireTime);
        return "OK";
    }

    /** The query string's and the form body's parameters. */
    private static Map<String, String> params(HttpExchange pExchange) throws IOException {
        Scanner lScanner = new Scanner(pExchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String lQuery = pExchange.getRequestURI().getRawQuery();
        String lAll = (lQuery == null ? "" : lQuery) + "&" + (lScanner.hasNext() ? lScanner.next() : "");
        Map<String, String> lParams = new HashMap<>();
        for (String lPair : lAll.split("&")) {
            int lEquals = lPair.indexOf('=');
            if (lEquals > 0) {
                lParams.put(URLDecoder.decode(lPair.substring(0, lEquals), "UTF-8"),
                        URLDecoder.decode(lPair.substring(lEquals + 1), "UTF-8"));
            }
        }
        return lParams;
    }

    public static void main(String[] pArgs) throws IOException {
        VPNApiServer lServer = start(pArgs.length > 0 ? Integer.parseInt(pArgs[0]) : 8080);
        System.out.println("VPN API server at " + lServer.getUrl() + " (point the app at it with -Dvpn.host.url="
                + lServer.getUrl() + ")");
    }
}
