// Stand-in for the build flags of OpenVPN for Android (de.blinkt.openvpn): a release build.
package de.blinkt.openvpn;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
