// Stand-in for OpenVPN for Android's tracking events (de.blinkt.openvpn.core): a broadcast intent
// that carries the event's category, action and label.
package de.blinkt.openvpn.core;

import android.content.Intent;

public class ExternalTracker {
    public static final String ACTION_TRACK = "de.blinkt.openvpn.TRACK";

    public static Intent trackingIntent(String pCategory, String pAction, String pLabel) {
        return new Intent(ACTION_TRACK).putExtra("category", pCategory).putExtra("action", pAction)
                .putExtra("label", pLabel);
    }
}
