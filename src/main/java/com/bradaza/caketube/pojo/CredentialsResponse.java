/*
 * Holds the parsed credentials answer: the server address and port, transport, VPN login, CA
 * certificate and expiry, which are the values VPNConfig puts into a profile. The fields have no
 * setters, so only whatever parses the response fills them. Callers compare the transport with
 * isProtocolEquals and check resultAsThrowable before using the rest.
 */
package com.bradaza.caketube.pojo;

import com.bradaza.caketube.Protocol;

public class CredentialsResponse {
    private String result;
    private String username;
    private String password;
    private String ip;
    private int port;
    /** The transport the backend chose: "udp" or "tcp". */
    private String protocol;
    private String openvpnCert;
    /** Epoch milliseconds. */
    private long expireTime;

    public String getResult() {
        return result;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getOpenvpnCert() {
        return openvpnCert;
    }

    public long getExpireTime() {
        return expireTime;
    }

    /**
     * AUTO takes any transport; TCP and UDP only their own.
     */
    public boolean isProtocolEquals(Protocol protocol) {
        // The argument must not be null, since name() is called on it. Example: UDP matches udp or
        // UDP from the backend. When the backend gave no protocol, only AUTO matches.
        return protocol == Protocol.AUTO || protocol.name().equalsIgnoreCase(this.protocol);
    }

    /**
     * Null whenever the backend gave a result; the result string itself is read by the caller.
     */
    public Throwable resultAsThrowable() {
        return result == null ? new Throwable("No result in credentials response") : null;
    }
}
