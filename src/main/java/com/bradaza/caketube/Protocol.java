/*
 * The VPN transport choice; AUTO accepts whichever transport the backend gives.
 */
package com.bradaza.caketube;

public enum Protocol {
    AUTO, TCP, UDP
}
