// Stand-in for the resources of OpenVPN for Android (de.blinkt.openvpn), which no registry serves:
// only the notification icon the VPN client reads, here a framework icon.
package de.blinkt.openvpn;

public final class R {
    public static final class drawable {
        public static final int notification_icon = android.R.drawable.ic_lock_lock;
    }
}
