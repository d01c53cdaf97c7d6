// Stand-in for OpenVPN for Android's external API service (de.blinkt.openvpn.api), which no
// registry serves; the VPN tunnel is a device, so none is opened. It accepts this app's own calls,
// reads the profile it is given and reports the states the real service would through the
// registered callbacks: CONNECTED for a profile that names a remote host and port, NOPROCESS
// otherwise and after disconnect().
package de.blinkt.openvpn.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExternalOpenVPNService extends Service {
    private static final Pattern REMOTE = Pattern.compile("(?m)^\\s*remote\\s+(\\S+)\\s+(\\d+)");

    private final List<IOpenVPNStatusCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private String mVpnName;
    private String mUuid;
    private long mStartTime;

    private final IOpenVPNAPIService.Stub mBinder = new IOpenVPNAPIService.Stub() {
        @Override
        public void registerStatusCallback(IOpenVPNStatusCallback pCallback) {
            // The real service sends the current state to a newly registered callback; here a
            // callback hears nothing until the next startVPN or disconnect.
            mCallbacks.add(pCallback);
        }

        @Override
        public void unregisterStatusCallback(IOpenVPNStatusCallback pCallback) {
            mCallbacks.remove(pCallback);
        }

        @Override
        public void configure(int pIconResId, String pVpnName) {
            // No notification is shown here, so only the name is kept, for the status messages.
            mVpnName = pVpnName;
        }

        @Override
        public void startVPN(String pInlineConfig) throws RemoteException {
            // No user prompt or calling-app permission check runs here, unlike the real service.
            mUuid = UUID.randomUUID().toString();
            Matcher lRemote = REMOTE.matcher(pInlineConfig);
            if (lRemote.find()) {
                mStartTime = System.currentTimeMillis();
                report("CONNECTED", mVpnName + ": " + lRemote.group(1) + ":" + lRemote.group(2), "LEVEL_CONNECTED");
            } else {
                report("NOPROCESS", "No remote in the profile", "LEVEL_NOTCONNECTED");
            }
        }

        @Override
        public void disconnect() throws RemoteException {
            mStartTime = 0;
            report("NOPROCESS", "Disconnected", "LEVEL_NOTCONNECTED");
        }

        @Override
        public TrafficStatus getTrafficStats() {
            return mStartTime == 0 ? null : new TrafficStatus(mStartTime);
        }
    };

    private void report(String pState, String pMessage, String pLevel) throws RemoteException {
        for (IOpenVPNStatusCallback lCallback : mCallbacks) {
            lCallback.newStatus(mUuid, pState, pMessage, pLevel);
        }
    }

    @Override
    public IBinder onBind(Intent pIntent) {
        return mBinder;
    }
}
