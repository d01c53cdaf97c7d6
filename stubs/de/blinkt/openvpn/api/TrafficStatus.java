// Stand-in for OpenVPN for Android's traffic counters (de.blinkt.openvpn.api) of one connection.
// No tunnel carries traffic here, so the counters stay at zero.
package de.blinkt.openvpn.api;

import java.util.ArrayList;
import java.util.List;

public class TrafficStatus {
    private final long mStartTime;
    private final List<Long> mAllTrafficIn = new ArrayList<>();
    private final List<Long> mAllTrafficOut = new ArrayList<>();

    public TrafficStatus(long pStartTime) {
        mStartTime = pStartTime;
    }

    /** Epoch milliseconds. */
    public long getStartTime() {
        return mStartTime;
    }

    public long getTrafficIn() {
        return 0;
    }

    public long getTrafficOut() {
        return 0;
    }

    public List<Long> getAllTrafficIn() {
        return mAllTrafficIn;
    }

    public List<Long> getAllTrafficOut() {
        return mAllTrafficOut;
    }
}
