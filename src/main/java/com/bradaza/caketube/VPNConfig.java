/*
 * Fills a fixed OpenVPN profile with the server, transport, login and CA certificate. The
 * credentials and the certificate are inlined, so the profile is one self-contained string.
 */
package com.bradaza.caketube;

import android.content.Context;

import java.util.Locale;

/**
 * Builds the inline OpenVPN client profile handed to the OpenVPN service.
 */
class VPNConfig {

    private static final String TEMPLATE = "client\n"
            + "dev tun\n"
            + "proto %s\n"
            + "remote %s %d\n"
            + "nobind\n"
            + "persist-key\n"
            + "persist-tun\n"
            + "remote-cert-tls server\n"
            + "<auth-user-pass>\n%s\n%s\n</auth-user-pass>\n"
            + "<ca>\n%s\n</ca>\n";

    /**
     * The protocol is the backend's "udp" or "tcp"; udp when it gives none.
     */
    static String createVPNConfigFromTemplate(Context context, String protocol, String ip, int port,
                                              String username, String password, String openvpnCert) {
        // A null protocol falls back to udp. Any other value, tcp included, goes into the proto
        // line unchanged.
        String proto = protocol == null ? "udp" : protocol;
        // Locale.US keeps the port in ASCII digits, such as 1194, in any device locale. The
        // arguments fill the placeholders in the template's order.
        return String.format(Locale.US, TEMPLATE, proto, ip, port, username, password, openvpnCert);
    }
}
