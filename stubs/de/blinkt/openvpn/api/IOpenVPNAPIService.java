// Stand-in for OpenVPN for Android's external API (de.blinkt.openvpn.api, an AIDL interface), for
// callers in this process: ExternalOpenVPNService's binder.
package de.blinkt.openvpn.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IOpenVPNAPIService {

    void registerStatusCallback(IOpenVPNStatusCallback cb) throws RemoteException;

    void unregisterStatusCallback(IOpenVPNStatusCallback cb) throws RemoteException;

    /** Sets the notification icon and the name of the VPN. */
    void configure(int iconResId, String vpnName) throws RemoteException;

    /** Starts a connection with an inline .ovpn profile. */
    void startVPN(String inlineConfig) throws RemoteException;

    void disconnect() throws RemoteException;

    /** Null while no connection runs. */
    TrafficStatus getTrafficStats() throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNAPIService {
        /** The binder is this process's own Stub. */
        public static IOpenVPNAPIService asInterface(IBinder pBinder) {
            // Plain cast: a binder from another process throws ClassCastException here, where
            // generated AIDL code would return a proxy.
            return (IOpenVPNAPIService) pBinder;
        }
    }
}
