/*
 * Process-wide singleton that runs an anonymous VPN session on top of the client and connection
 * services. init() starts the OpenVPN service, builds the client service and logs in.
 * connect(activity) builds a connection service whose onConnected callback runs doRealConnection,
 * which fetches credentials and connects, logging in again on failure up to a try limit. State
 * changes reach one settable listener and then each registered listener, and auth failures reach
 * HelperListener. init must run before isLoggedIn or registerListener, and connect before
 * disconnect or getConnectionTime, because those use objects created there.
 */
package com.bradaza.securekeyboard.vpn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.pridevik.Logger;
import com.bradaza.caketube.AFClientService;
import com.bradaza.caketube.AFConnectionService;
import com.bradaza.caketube.ApiException;
import com.bradaza.caketube.Protocol;
import com.bradaza.caketube.ResponseCallback;
import com.bradaza.caketube.pojo.CredentialsResponse;
import com.bradaza.caketube.pojo.LoginResponse;
import com.bradaza.caketube.pojo.LogoutResponse;
import com.bradaza.securekeyboard.R;

import de.blinkt.openvpn.api.ExternalOpenVPNService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class VPNPluginHelper {

	public static final String CARRIER_ID = "YOUR_CARRIER_ID";
	/**
	 * Default backend address, used only when the vpn.host.url system property is unset.
	 */
	public static final String HOST_URL = "https://vpn-api.example";

	/**
	 * Created by the first get() call and reused afterwards.
	 */
	private static VPNPluginHelper instance;
	private final Context mContext;
	private AFClientService mAFClientService;
	private String mAccessToken;
	private AFConnectionService mAFConnectionService;
	/**
	 * Latest credentials from a successful fetch, handed to the connection service's connect.
	 */
	private CredentialsResponse mCredentials;
	private Application mApplication;
	/**
	 * Created in initVPN. Its listeners are notified after mConnectionStateListener, in
	 * registration order.
	 */
	private List<AFConnectionService.VPNConnectionStateListener> mConnectionListeners;
	private AFConnectionService.VPNConnectionState connectionState;

	/**
	 * Single external listener; unlike the registered list, it also receives permission events.
	 * Null means nobody is told.
	 */
	AFConnectionService.VPNConnectionStateListener mConnectionStateListener;

	/**
	 * Forwarding listener given to each new connection service.
	 */
	private AFConnectionService.VPNConnectionStateListener mVPNConnectionStateListener;
	// The connection service holds its callbacks weakly; this keeps them alive.
	private AFConnectionService.ServiceConnectionCallbacks mServiceConnectionCallbacks;
	// Credentials tries of the current connection, reset by connect().
	private final AtomicInteger mTryCount = new AtomicInteger(0);
	/**
	 * Told when the credentials try limit is reached or when the retry path's logout or login
	 * fails. Null silences these errors.
	 */
	HelperListener mHelperListener;

	public void setHelperListener(HelperListener pHelperListener) {
		mHelperListener = pHelperListener;
	}

	public void init(Application pApplication) {
		mApplication = pApplication;

		// initVPN creates the listener list and client service that later calls need.
		initVPN();
	}

	public boolean isLoggedIn() {
		return mAFClientService.isLoggedIn(); 
	}

	/**
	 * The list and the client must exist before login(null), which calls the client service.
	 */
	private void initVPN() {

		mConnectionListeners = new ArrayList<>();
		mApplication.startService(new Intent(mApplication, ExternalOpenVPNService.class));

        mAFClientService = AFClientService.newBuilder(mApplication)
                .setCarrierId(CARRIER_ID)
                // The system property vpn.host.url points runs and tests at a local backend.
                .setHostUrl(System.getProperty("vpn.host.url", HOST_URL))
                .build();
        // Login with no callback: on success only the access token is kept, and a failure is just
        // logged.
        login(null);
    }

	private void login(final ResponseCallback<LoginResponse> pLoginResponseResponseCallback) {
		mAFClientService.login(null, "anonymous", new ResponseCallback<LoginResponse>() {
			@Override
			public void success(LoginResponse pLoginResponse) {
				Logger.d("login success");
				// Stored before the caller's callback runs, so the caller already sees the new
				// token.
				mAccessToken = pLoginResponse.getAccessToken();
				if (pLoginResponseResponseCallback != null) {
					pLoginResponseResponseCallback.success(pLoginResponse);
				}
			}

			@Override
			public void failure(ApiException pE) {
				Logger.d("login failure");
				if (pLoginResponseResponseCallback != null) {
					pLoginResponseResponseCallback.failure(pE);
				}
			}
		});

	}

	private void loadCredentials(ResponseCallback<CredentialsResponse> pCredentialsResponseResponseCallback) {
		mAFClientService.getCredentials(pCredentialsResponseResponseCallback);

	}

	public void setConnectionStateListener(AFConnectionService.VPNConnectionStateListener pConnectionStateListener) {
		mConnectionStateListener = pConnectionStateListener;
	}

	/**
	 * Builds a fresh connection service on each call, replacing the previous one. The activity is
	 * only captured for doRealConnection.
	 */
	private void createConnectionService(final Activity pActivity) {
		mVPNConnectionStateListener = new AFConnectionService.VPNConnectionStateListener() {
			@Override
			public void onVPNConnectionStateChanged(AFConnectionService.VPNConnectionState pVPNConnectionState) {
				Logger.enter();
				Logger.d(pVPNConnectionState.toString());
				// Recorded before the event is passed on.
				connectionState = pVPNConnectionState;
				if (mConnectionStateListener != null) {
					mConnectionStateListener.onVPNConnectionStateChanged(pVPNConnectionState);
				}

				// Iterates the live list, so a listener must not register or unregister from
				// inside this callback.
				for (AFConnectionService.VPNConnectionStateListener lConnectionListener : mConnectionListeners) {
					lConnectionListener.onVPNConnectionStateChanged(pVPNConnectionState);
				}
			}

			// Permission events go only to mConnectionStateListener, not to registered listeners.
			@Override
			public void onVPNPermissionRequested() {
				Logger.enter();
				if (mConnectionStateListener != null) {
					mConnectionStateListener.onVPNPermissionRequested();
				}
			}

			@Override
			public void onVPNPermissionGranted(boolean pGranted) {
				Logger.enter();
				if (mConnectionStateListener != null) {
					mConnectionStateListener.onVPNPermissionGranted(pGranted);
				}
			}
		};

        mAFConnectionService = AFConnectionService.newBuilder(mContext)
                .addConnectionCallbacksListener(mServiceConnectionCallbacks =
                        new AFConnectionService.ServiceConnectionCallbacks() {
                            @Override
                            public void onConnected() {
                                Logger.enter();
                                // Binding the service is what starts the credentials fetch and the
                                // connect.
                                doRealConnection(pActivity);
                            }

                            @Override
                            public void onConnectionSuspended(int pCause) {
                                Logger.enter();
                            }
                        }
                )
                .addVPNConnectionStateListener(mVPNConnectionStateListener)
                .setProtocol(Protocol.AUTO)
                .setName("SecureKeyboard VPN Plugin")
                .setNotificationIcon(R.drawable.ic_vpn_plugin_icon_on_active)
                .build();
    }

	/**
	 * Fetches credentials and connects with them. On failure it logs out, logs in again and, if
	 * the login succeeds, calls itself to retry; the fifth failure of a connection reports onAuthError.
	 */
	public void doRealConnection(final Activity pActivity) {

		final ResponseCallback<CredentialsResponse> getCredentialsCallback = new ResponseCallback<CredentialsResponse>() {
			@Override
			public void success(CredentialsResponse pCredentialsResponse) {
				Logger.d("getCredentials success");
				mCredentials = pCredentialsResponse;
				mAFConnectionService.connect(mCredentials, pActivity);
			}

			@Override
			public void failure(ApiException pE) {
				// Counts failures since the last connect(). For example, failures 1 to 4 each log
				// out, log in and retry. The fifth brings the count to 5, reports onAuthError and
				// stops, so a connect makes at most five fetches.
				if (mTryCount.incrementAndGet() >= 5) {
					if (mHelperListener != null) {
						mHelperListener.onAuthError();
					}
					return;
				}
				Logger.d("getCredentials failure");
				// Logout and login run side by side, not chained. A logout failure reports
				// onAuthError, yet the login below still proceeds and may retry.
				mAFClientService.logout(new ResponseCallback<LogoutResponse>() {
					@Override
					public void success(LogoutResponse pLogoutResponse) {
						Logger.enter();
					}

					@Override
					public void failure(ApiException pE) {
						Logger.enter();
						if (mHelperListener != null) {
							mHelperListener.onAuthError();
						}
					}
				});
				login(new ResponseCallback<LoginResponse>() {
					@Override
					public void failure(ApiException pE) {
						if (mHelperListener != null) {
							mHelperListener.onAuthError();
						}
					}

					@Override
					public void success(LoginResponse pLoginResponse) {
						// The recursion keeps mTryCount, so retries count toward the same limit.
						doRealConnection(pActivity);
					}
				});
			}
		};
		loadCredentials(getCredentialsCallback);
	}

	public VPNPluginHelper(Context pContext) {
		mContext = pContext;
	}

	/**
	 * The context from the first call is kept and later ones are ignored. Synchronized, so two
	 * threads cannot create two instances.
	 */
	public static synchronized VPNPluginHelper get(Context pContext) {
		if (instance == null) {
			instance = new VPNPluginHelper(pContext);
		}
		return instance;
	}

	public void startConnection() {
		Intent vpn = new Intent(mContext, VPNConnectActivity.class);
		// NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK gives
		// the connect screen a fresh task.
		vpn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mContext.startActivity(vpn);
	}

	public AFConnectionService connect(final Activity pActivity) {
		// Reset so that failures from an earlier connection don't count toward the limit.
		mTryCount.set(0);
		createConnectionService(pActivity);
		// The returned service is not yet connected; connecting begins when its onConnected fires.
		return mAFConnectionService;
	}

	public AFConnectionService.VPNConnectionState getConnectionStatus() {
		// Falls back to NOT_CONNECTED before connect() or while the service reports no state.
		return  mAFConnectionService != null && mAFConnectionService.getVPNConnectionState() != null ?
				mAFConnectionService.getVPNConnectionState() : AFConnectionService.VPNConnectionState.NOT_CONNECTED;
	}

	public void registerListener(AFConnectionService.VPNConnectionStateListener pConnectionStateListener) {
		mConnectionListeners.add(pConnectionStateListener);
	}

	public void unregisterListener(AFConnectionService.VPNConnectionStateListener pConnectionStateListener) {
		mConnectionListeners.remove(pConnectionStateListener);
	}

	public void disconnect() {
		// Requires connect() first, since the field is null until then.
		mAFConnectionService.disconnect();
	}

	public long getConnectionTime() {
		return mAFConnectionService.getTrafficStats().getStartTime();
	}

	/**
	 * Receives auth errors from the retry path in doRealConnection.
	 */
	public interface HelperListener {
		void onAuthError();
	}
}
