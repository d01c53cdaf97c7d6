// Stand-in for OpenVPN for Android's status callback (de.blinkt.openvpn.api, an AIDL interface),
// for callers in this process.
package de.blinkt.openvpn.api;

import android.os.Binder;
import android.os.RemoteException;

public interface IOpenVPNStatusCallback {

    void newStatus(String uuid, String state, String message, String level) throws RemoteException;

    /**
     * Only in-process calls reach it; it has no onTransact.
     */
    abstract class Stub extends Binder implements IOpenVPNStatusCallback {
    }
}
