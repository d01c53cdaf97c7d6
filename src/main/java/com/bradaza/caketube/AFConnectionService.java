/*
 * Wraps a bound OpenVPN API service so app code can start and stop a VPN tunnel and watch its
 * state. A caller gets an instance through newBuilder, which sets the context, listeners,
 * notification icon, name and protocol, and then calls onStart to start and bind the external
 * service. When binding completes, the status callback is registered, the service is configured,
 * and the connection listeners are told. connect stores the credentials and asks the system for
 * VPN permission; the answer comes back through onActivityResult and leads to connectVPN, which
 * builds a config from a template and starts the tunnel. Status strings from the service are
 * mapped to three states and delivered on the main thread to weakly held listeners.
 */
package com.bradaza.caketube;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.bradaza.caketube.pojo.CredentialsResponse;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.api.ExternalOpenVPNService;
import de.blinkt.openvpn.api.IOpenVPNAPIService;
import de.blinkt.openvpn.api.IOpenVPNStatusCallback;
import de.blinkt.openvpn.api.TrafficStatus;
import de.blinkt.openvpn.core.ExternalTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AFConnectionService {

    private static final Logger logger = LoggerFactory.getLogger(AFConnectionService.class);
    public static final String CREDENTIAL_STORE_NAME = "OIOAuth";
    public static final String LOCAL_USER_ID = "userId";
    /**
     * Request code given to startActivityForResult for the system VPN permission screen;
     * onActivityResult acts only on this code and ignores every other one.
     */
    public static final int VPN_PREPARE_REQUEST = 4658;

    /**
     * Set only by the Builder constructor, and every service, broadcast and Handler call uses it,
     * so an instance that did not come through newBuilder has a null context.
     */
    private Context context;

    /**
     * Icon and name are read only when the service binds, where they go to configure, so later
     * changes take effect at the next bind.
     */
    private int iconResId = R.drawable.notification_icon;
    private String vpnName = "Unnamed VPN";
    /**
     * Exposed through getProtocol and setProtocol; connectVPN takes the tunnel protocol from the
     * credentials, not from this field.
     */
    private Protocol protocol = Protocol.AUTO;

    /**
     * Both lists are copy-on-write, so removing a dead or finishing listener inside a for-each loop
     * leaves the loop walking its snapshot undisturbed.
     */
    private List<WeakReference<ServiceConnectionCallbacks>> connectionCallbacksListeners = new CopyOnWriteArrayList<>();
    private List<WeakReference<VPNConnectionStateListener>> connectionStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Starts as NOT_CONNECTED, so calling disconnect on a fresh instance only logs.
     */
    private VPNConnectionState connectionState = VPNConnectionState.NOT_CONNECTED;
    /**
     * Kept from the last connect call because connectVPN runs later, after the permission result,
     * and needs it to build the config.
     */
    private CredentialsResponse credentials;

    /**
     * Assigned in onServiceConnected and set to null in onServiceDisconnected; isServiceConnected,
     * disconnect, connectVPN and getTrafficStats all branch on whether it is null.
     */
    private IOpenVPNAPIService openVPNAPIService;

    public boolean isServiceConnected() {
        return openVPNAPIService != null;
    }

    /**
     * startService keeps the service running apart from this binding, and BIND_AUTO_CREATE creates
     * it if it is not running yet.
     */
    public void onStart() {
        context.startService(new Intent(context, ExternalOpenVPNService.class));
        context.bindService(new Intent(context, ExternalOpenVPNService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Android delivers onServiceDisconnected only when the service's process is lost, not on
     * unbind, so this call sends no onConnectionSuspended to listeners.
     */
    public void onStop() {
        context.unbindService(serviceConnection);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            logger.debug("onServiceConnected");
            // The status callback is registered before configure and before listeners hear
            // onConnected, so no status change that follows is missed. A failure in either remote
            // call is reported as CODE_GENERAL_ERROR, and the stub stays assigned.
            openVPNAPIService = IOpenVPNAPIService.Stub.asInterface(service);
            try {
                openVPNAPIService.registerStatusCallback(serviceCallback);
                openVPNAPIService.configure(iconResId, vpnName);
                AFConnectionService.this.onServiceConnected();
            } catch (Exception e) {
                logger.error("Register callback error", e);
                // Notify about error...
                onConnectionSuspended(CODE_GENERAL_ERROR);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            logger.debug("onServiceDisconnected");
            try {
                // A failed unregister is reported as a general error and CODE_DISCONNECTED still
                // follows, so listeners can get two suspension calls in a row.
                openVPNAPIService.unregisterStatusCallback(serviceCallback);
            } catch (RemoteException e) {
                logger.error("Unregister callback error", e);
                // Notify about error...
                onConnectionSuspended(CODE_GENERAL_ERROR);
            }
            openVPNAPIService = null;
            onConnectionSuspended(CODE_DISCONNECTED);
        }
    };

    /**
     * Status strings compared in newStatus; any other string counts as connecting.
     */
    public static final String CONNECTED = "CONNECTED";
    public static final String NOPROCESS = "NOPROCESS";
    public static final String EXITING = "EXITING";

    /**
     * Cause codes passed to ServiceConnectionCallbacks.onConnectionSuspended.
     */
    public static final int CODE_DISCONNECTED = 0;
    public static final int CODE_GENERAL_ERROR = 1;


    /**
     * Runs on a binder thread. It maps the state, for example NOPROCESS or EXITING to
     * NOT_CONNECTED and CONNECTED to CONNECTED, with any other string becoming CONNECTING. It then
     * posts to the main looper, so listeners such as activities can touch UI.
     */
    private IOpenVPNStatusCallback serviceCallback = new IOpenVPNStatusCallback.Stub() {
        @Override
        public void newStatus(String uuid, String state, String message, String level) throws RemoteException {
            logger.info("State: " + state + ", message: " + message + ", level: " + level);
            VPNConnectionState vpnState;
            switch (state) {
                case NOPROCESS:
                case EXITING:
                    // Disconnected
                    vpnState = VPNConnectionState.NOT_CONNECTED;
                    break;
                case CONNECTED:
                    // Connected
                    vpnState = VPNConnectionState.CONNECTED;
                    break;
                default:
                    // Connecting in everything else
                    vpnState = VPNConnectionState.CONNECTING;
            }
            final VPNConnectionState newState = vpnState;
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onVPNConnectionStateChanged(newState);
                }
            });

        }
    };

    /**
     * Snapshot built by getTrafficStats. When the service has no data, the byte counts stay 0, the
     * lists stay empty and startTime is the time of the call.
     */
    public static class TrafficStats {
        private long bytesIn = 0;
        private long bytesOut = 0;
        private long startTime = 0;
        private List<Long> allTrafficIn = new ArrayList<>();
        private List<Long> allTrafficOut = new ArrayList<>();

        public long getBytesIn() {
            return bytesIn;
        }

        public void setBytesIn(long bytesIn) {
            this.bytesIn = bytesIn;
        }

        public long getBytesOut() {
            return bytesOut;
        }

        public void setBytesOut(long bytesOut) {
            this.bytesOut = bytesOut;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public List<Long> getAllTrafficIn() {
            return allTrafficIn;
        }

        public void setAllTrafficIn(List<Long> allTrafficIn) {
            this.allTrafficIn = allTrafficIn;
        }

        public List<Long> getAllTrafficOut() {
            return allTrafficOut;
        }

        public void setAllTrafficOut(List<Long> allTrafficOut) {
            this.allTrafficOut = allTrafficOut;
        }
    }

    public enum VPNConnectionState {
        NOT_CONNECTED, CONNECTING, CONNECTED
    }

    public interface ServiceConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface VPNConnectionStateListener {
        void onVPNConnectionStateChanged(VPNConnectionState state);

        void onVPNPermissionRequested();

        void onVPNPermissionGranted(boolean granted);
    }


    public void onServiceConnected() {
        // Listener references whose target has been collected are removed as they are met, so the
        // list shrinks over time without explicit unregistering.
        for (WeakReference<ServiceConnectionCallbacks> ref : connectionCallbacksListeners) {
            ServiceConnectionCallbacks cb = ref.get();
            if (cb != null) {
                cb.onConnected();
            } else
                connectionCallbacksListeners.remove(ref);
        }
    }

    public void onConnectionSuspended(int cause) {
        for (WeakReference<ServiceConnectionCallbacks> ref : connectionCallbacksListeners) {
            ServiceConnectionCallbacks cb = ref.get();
            if (cb != null) {
                cb.onConnectionSuspended(cause);
            } else
                connectionCallbacksListeners.remove(ref);
        }
    }

    public void onVPNConnectionStateChanged(VPNConnectionState state) {
        // The state is stored before any listener runs, so a listener calling
        // getVPNConnectionState inside its callback already sees the new value.
        this.connectionState = state;
        for (WeakReference<VPNConnectionStateListener> ref : connectionStateListeners) {
            VPNConnectionStateListener cb = ref.get();
            if (cb instanceof Activity) {
                Activity act = (Activity) cb;
                // A finishing activity is removed from the list for good, not just skipped this
                // time, so it never gets another notification.
                if (act.isFinishing()) {
                    logger.debug("Activity is finishing, omitting notification");
                    connectionStateListeners.remove(ref);
                    continue;
                }
            }
            if (cb != null) {
                cb.onVPNConnectionStateChanged(state);
            } else
                connectionStateListeners.remove(ref);
        }
    }

    /**
     * Tells listeners that the system permission screen was launched, or, with a null activity in
     * connect, that it should be.
     */
    public void onVPNPermissionRequested() {
        for (WeakReference<VPNConnectionStateListener> ref : connectionStateListeners) {
            VPNConnectionStateListener cb = ref.get();
            if (cb != null) {
                cb.onVPNPermissionRequested();
            } else
                connectionStateListeners.remove(ref);
        }
    }

    /**
     * Forwards the permission result; dead references are pruned as in the other notifiers.
     */
    public void onVPNPermissionGranted(boolean granted) {
        for (WeakReference<VPNConnectionStateListener> ref : connectionStateListeners) {
            VPNConnectionStateListener cb = ref.get();
            if (cb != null) {
                cb.onVPNPermissionGranted(granted);
            } else
                connectionStateListeners.remove(ref);
        }
    }

    public VPNConnectionState getVPNConnectionState() {
        return connectionState;
    }

    public void connect(CredentialsResponse credentials, final Activity activity) {
        this.credentials = credentials;
        // The state turns CONNECTING before permission is known. Each failure path below has to
        // set it back, or listeners would stay in CONNECTING.
        onVPNConnectionStateChanged(VPNConnectionState.CONNECTING);
        Intent intent;
        try {
            intent = VpnService.prepare(context);
        } catch (Exception e) {
            // Some custom images report error here
            logger.error("VpnService is not found, you are probably running custom Android ROM?");
            onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
            return;
        }
        // A null intent from prepare means permission is already held, so the flow goes straight
        // through onActivityResult with RESULT_OK and on to connectVPN. A tracking broadcast
        // records which branch ran.
        if (intent == null) {
            // Already granted, hack into onActivityResult immediately
            context.sendBroadcast(ExternalTracker.trackingIntent("prepare", "result", "null"));
            onActivityResult(VPN_PREPARE_REQUEST, Activity.RESULT_OK, null);
        } else {
            context.sendBroadcast(ExternalTracker.trackingIntent("prepare", "result", "notnull"));
            // Send VPN permission request to the user
            // This handles custom images when requestActivity is not working.
            try {
                // With a null activity no permission screen is shown, yet listeners still hear
                // onVPNPermissionRequested, and the state stays CONNECTING until something calls
                // onActivityResult.
                if (activity != null)
                    activity.startActivityForResult(intent, VPN_PREPARE_REQUEST);
                onVPNPermissionRequested();
            } catch (ActivityNotFoundException exc) {
                logger.error("Warning, custom SDK image, VPN request activity is not found");
                // When no activity can handle the permission intent, the flow goes on as if
                // permission were granted.
                onActivityResult(VPN_PREPARE_REQUEST, Activity.RESULT_OK, null);
            }

        }
    }


    /**
     * Decided by the last reported state. The state moves to NOT_CONNECTED later, through the
     * service's status callback, or at once when no service is bound, as in connectVPN.
     */
    public void disconnect() {
        if (connectionState == VPNConnectionState.NOT_CONNECTED) {
            logger.info("Already disconnected from VPN");
        } else if (openVPNAPIService == null) {
            onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
        } else {
            try {
                openVPNAPIService.disconnect();
            } catch (RemoteException e) {
                logger.error("Remoting exception", e);
            }
        }
    }

    /**
     * Both guards reset the state because connect already set CONNECTING. Only a RemoteException
     * is caught; after startVPN, later states arrive through newStatus.
     */
    private void connectVPN() {
        if (credentials == null) {
            onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
            return;
        }
        if (openVPNAPIService == null) {
            onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
            return;
        }
        try {
            // Load VPN Config from template.
            String ovpnConfig = VPNConfig.createVPNConfigFromTemplate(context, credentials.getProtocol(),
                    credentials.getIp(), credentials.getPort(), credentials.getUsername(), credentials.getPassword(), credentials.getOpenvpnCert());
            openVPNAPIService.startVPN(ovpnConfig);
        } catch (RemoteException e) {
            logger.error("Remoting exception", e);
        }
    }


    /**
     * The hosting activity must pass its own onActivityResult here for the permission answer to
     * take effect; connect also calls it directly. The data intent is never read. On RESULT_OK,
     * listeners first hear that permission was granted, then the state is set to CONNECTING again,
     * then connectVPN runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case VPN_PREPARE_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // Activity is successful, permission granted
                    onVPNPermissionGranted(true);
                    logger.debug("onActivityResult with code " + resultCode);
                    onVPNConnectionStateChanged(VPNConnectionState.CONNECTING);

                    logger.info("Connection permission granted");
                    connectVPN();
                } else {
                    onVPNPermissionGranted(false);
                    onVPNConnectionStateChanged(VPNConnectionState.NOT_CONNECTED);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new object on every call. Without a service, or with a null status, it returns
     * defaults; otherwise all five values come from the service's TrafficStatus, with the lists
     * passed on as returned.
     */
    public TrafficStats getTrafficStats() {
        long time = System.currentTimeMillis();
        TrafficStats stats = new TrafficStats();
        stats.setStartTime(time);
        if (openVPNAPIService != null) {
            try {
                TrafficStatus status = openVPNAPIService.getTrafficStats();
                if (status != null) {
                    stats.setBytesIn(status.getTrafficIn());
                    stats.setBytesOut(status.getTrafficOut());
                    stats.setStartTime(status.getStartTime());
                    stats.setAllTrafficIn(status.getAllTrafficIn());
                    stats.setAllTrafficOut(status.getAllTrafficOut());
                }
            } catch (RemoteException e) {
                logger.error("Remoting exception", e);
            }
        }
        return stats;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    /**
     * A non-static inner class whose setters write into the enclosing instance; build returns that
     * same instance rather than a copy.
     */
    public class Builder {
        private Builder(Context context) {
            AFConnectionService.this.context = context;
        }

        /**
         * Only a weak reference is kept, so the caller must hold the listener strongly, or it is
         * collected and quietly dropped from notifications.
         */
        public Builder addConnectionCallbacksListener(ServiceConnectionCallbacks callbacks) {
            connectionCallbacksListeners.add(new WeakReference<>(callbacks));
            return this;
        }

        public Builder addVPNConnectionStateListener(VPNConnectionStateListener listener) {
            connectionStateListeners.add(new WeakReference<>(listener));
            return this;
        }

        public Builder setNotificationIcon(int resId) {
            iconResId = resId;
            return this;
        }

        public Builder setName(String name) {
            vpnName = name;
            return this;
        }

        public Builder setProtocol(Protocol protocol) {
            AFConnectionService.this.protocol = protocol;
            return this;
        }

        public AFConnectionService build() {
            return AFConnectionService.this;
        }

    }

    public static Builder newBuilder(Context context) {
        // The outer instance is created first, and the Builder is bound to it, so each newBuilder
        // call yields a separate service.
        return new AFConnectionService().new Builder(context);
    }

}
