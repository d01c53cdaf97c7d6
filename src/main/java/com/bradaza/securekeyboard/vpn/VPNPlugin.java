/*
 * Runs a keyboard toolbar plugin that shows VPN state, connects or disconnects from a toggle, and
 * tints its icons from the current skin. VPNPluginHelper holds the connection state. This class
 * registers for its changes in pluginApplied and unregisters in closing. Each change posts a
 * delayed refresh to a main-looper Handler. That refresh runs setToggleValue, which redraws the
 * toggle and status, logs analytics on transitions and closes the plugin after a connect the user
 * started. The same Handler ticks each second to show elapsed connected time. On first use the
 * tutorial appears instead of a connect; on later applications the plugin connects at once if not
 * already connected.
 */
package com.bradaza.securekeyboard.vpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.view.ContextThemeWrapper;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradaza.caketube.AFConnectionService;
import com.bradaza.caketube.AFConnectionService.VPNConnectionState;
import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.analytics.AnalyticsEvent;
import com.bradaza.securekeyboard.analytics.AnalyticsManager;
import com.welvofen.kplugins.BaseKeyboardPlugin;
import com.welvofen.kplugins.BasePluginSettings;
import com.welvofen.kplugins.IKeyboardPlugin;
import com.welvofen.kplugins.PluginState;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;

import java.util.concurrent.TimeUnit;

public class VPNPlugin extends BaseKeyboardPlugin implements AFConnectionService.VPNConnectionStateListener {
    /**
     * Key whose presence marks the tutorial as already shown. The value stored is the time it was
     * first shown.
     */
    public static final String PREF_VPN_PLUGIN_TUTORIAL = "pref_vpn_plugin_tutorial";

    SharedPreferences mSharedPreferences;

    private View mRoot;
    private ImageView mBackBtn;
    private TextView mStatus;
    private ImageView mToggle;

    /**
     * Status seen by the previous refresh. Because it starts at NOT_CONNECTED, a first refresh
     * while disconnected logs no transition.
     */
    private VPNConnectionState mOldStatus = VPNConnectionState.NOT_CONNECTED;

    /**
     * True while setToggleValue runs; the toggle's click handler ignores clicks while it is set.
     */
    private boolean        mCheckGuard;
    /**
     * Set by startConnection so that reaching CONNECTED closes the plugin; that refresh resets it.
     */
    private boolean        mFromUser;

    /**
     * Message 0 is the connected-time tick, 1 a toggle refresh and 2 closing the plugin. The
     * Handler is bound to the main looper, so all three run on the main thread whoever sends them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    formatConnectedTime();
                    // Reschedules itself, so ticks repeat each second until closing removes
                    // message 0. While disconnected it keeps ticking and only skips the text.
                    mHandler.sendEmptyMessageDelayed(0, TimeUnit.SECONDS.toMillis(1));
                    break;
                case 1:
                    setToggleValue();
                    break;
                case 2:
                    if (mServiceProxy != null) {
                        mServiceProxy.onFinishPlugin(VPNPlugin.this);
                    }
                    break;
            }
        }
    };

    public VPNPlugin(Context pContext, Resources pResources) {
        super(pContext, pResources, null);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(pContext);
    }

    @Override
    public boolean isSupportsToolbarIconTint() {
        return true;
    }

    @Override
    public String getName() {
        return "VPN";
    }

    @Override
    public BasePluginSettings getSettingsView(PluginState pPluginState) {
        return new VPNSettings(mContext, this, pPluginState);
    }

    @Override
    public Drawable getPluginIconDrawable(BaseKeyboardSkin pSkin) {
        Drawable icon;
        // The connected icon stacks two drawables. LayerDrawable draws status first, so background
        // is painted over it. mutate keeps these color filters off other users of the same
        // resources, and a null skin leaves both untinted.
        if (isConnected()) {
            Drawable background = mContext.getResources().getDrawable(R.drawable.ic_vpn_plugin_icon_on_normal).mutate();
            Drawable status = mContext.getResources().getDrawable(R.drawable.ic_vpn_plugin_icon_active_normal).mutate();
            if (pSkin != null) {
                background.setColorFilter(pSkin.getToolbarIconTintColor(), PorterDuff.Mode.SRC_ATOP);
                status.setColorFilter(pSkin.getTintColor(), PorterDuff.Mode.SRC_ATOP);
            }
            icon = new LayerDrawable(new Drawable[]{status, background});
        } else {
            icon = mContext.getResources().getDrawable(R.drawable.ic_vpn_plugin_icon_off_normal).mutate();
            if (pSkin != null) {
                icon.setColorFilter(pSkin.getToolbarIconTintColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return icon;
    }

    /**
     * Reads the helper's status and compares it with mOldStatus, logging analytics only when they
     * differ. For example, going from CONNECTING to CONNECTED logs one Finish/Connecting event.
     * setAlpha(int) sets image alpha out of 255.
     */
    public synchronized void setToggleValue() {
        mToggle.setEnabled(true);
        mToggle.setAlpha(200);
        mCheckGuard = true;
        boolean changed = !mOldStatus.equals(VPNPluginHelper.get(mContext).getConnectionStatus());
        switch (VPNPluginHelper.get(mContext).getConnectionStatus()) {
            case CONNECTED:
                if (changed) {
                    AnalyticsManager.get().log(AnalyticsEvent.create("Process").
                            putString("Action", "Finish").
                            putString("activity", "vpn").
                            putString("label", "Connecting")
                    );
                }
                if (mFromUser) {
                    // When the user started this connection, message 2 closes the plugin two
                    // seconds later.
                    mHandler.sendEmptyMessageDelayed(2, TimeUnit.SECONDS.toMillis(2));
                }
                formatConnectedTime();
                startUpdateTimerValue();
                toggleRes(true);
                if (mServiceProxy != null) {
                    mServiceProxy.updateProgress(false, true, 0);
                }
                mFromUser = false;
                break;
            case NOT_CONNECTED:
                mStatus.setText(R.string.vpn_plugin_status_not_connected);
                toggleRes(false);
                if (mServiceProxy != null) {
                    mServiceProxy.updateProgress(false, true, 0);
                }
                if (changed) {
                    AnalyticsManager.get().log(AnalyticsEvent.create("Process").
                            putString("Action", "Finish").
                            putString("activity", "vpn").
                            putString("label", "Disconnecting")
                    );
                }
                break;
            case CONNECTING:
                if (changed) {
                    AnalyticsManager.get().log(AnalyticsEvent.create("Process").
                            putString("Action", "Start").
                            putString("activity", "vpn").
                            putString("label", "Connecting")
                    );
                }
                mStatus.setText(R.string.vpn_plugin_status_connecting);
                // Disabled while connecting. The next refresh turns it back on at its first step.
                mToggle.setEnabled(false);
                mToggle.setAlpha(200);
                if (mServiceProxy != null) {
                    mServiceProxy.updateProgress(true, true, 0);
                }
                break;
        }
        // Stored after the switch, so the next refresh compares against this one.
        mOldStatus = VPNPluginHelper.get(mContext).getConnectionStatus();
        if (mServiceProxy != null) {
            mServiceProxy.refreshPluginIcons();
        }
        mCheckGuard = false;
    }

    private void toggleRes(boolean pOn) {
        Drawable lDrawable;
        if (pOn) {
            // A mutated copy keeps the tint from reaching other uses of the drawable; the off
            // state clears the tint.
            lDrawable = mContext.getResources().getDrawable(R.drawable.ic_vpn_switch_on).mutate();
            lDrawable.setColorFilter(mCurrentSkin.getTintColor(), PorterDuff.Mode.SRC_IN);
            mToggle.setImageDrawable(lDrawable);
            mToggle.setColorFilter(mCurrentSkin.getTintColor());
        } else {
            lDrawable = mContext.getResources().getDrawable(R.drawable.ic_vpn_switch_off).mutate();
            mToggle.setImageDrawable(lDrawable);
            mToggle.clearColorFilter();
        }
    }

    @Override
    public boolean isPersisting() {
        return true;
    }

    private void formatConnectedTime() {
        if (isConnected()) {
            long time = VPNPluginHelper.get(mContext).getConnectionTime();
            long currentTime = System.currentTimeMillis();
            // Elapsed seconds; abs makes the order of the two times irrelevant. Example: connected
            // 125000 ms ago gives 125 seconds, which DateUtils.formatElapsedTime shows as 02:05.
            String elapsed = DateUtils.formatElapsedTime(Math.abs(time-currentTime) / 1000);
            mStatus.setText(mContext.getResources().getString(R.string.vpn_plugin_status_connected, elapsed));
        }
    }

    @Override
    public View onCreateView(IKeyboardPlugin.LayoutType pType) {
        View lView;
        switch (pType) {
            case TOOLBAR:
                // The themed wrapper makes the toolbar layout resolve its attributes from the
                // settings style.
                mRoot = LayoutInflater.from(new ContextThemeWrapper(mContext,
                        R.style.AppTheme_Settings)).inflate(R.layout.vpn_toolbar, null);
                mBackBtn = (ImageView) mRoot.findViewById(R.id.back);
                mStatus = (TextView) mRoot.findViewById(R.id.status);
                mToggle = (ImageView) mRoot.findViewById(R.id.toggle);
                // Fills status and toggle from the current state before any click can arrive.
                setToggleValue();
                mToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!mCheckGuard) {
                            // Any state other than CONNECTED starts a connection; CONNECTED
                            // disconnects.
                            if (!isConnected()) {
                                startConnection();
                            } else {
                                AnalyticsManager.get().log(AnalyticsEvent.create("Button").
                                        putString("Action", "Click").
                                        putString("activity", "vpn").
                                        putString("label", "Disconnect")
                                );
                                AnalyticsManager.get().log(AnalyticsEvent.create("Process").
                                        putString("Action", "Start").
                                        putString("activity", "vpn").
                                        putString("label", "Disconnecting")
                                );
                                VPNPluginHelper.get(mContext).disconnect();
                            }
                        }
                    }
                });
                applySkin();
                mBackBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mServiceProxy != null) {
                            mServiceProxy.onFinishPlugin(VPNPlugin.this);
                        }
                    }
                });
                lView = mRoot;
                break;
            case TUTORIAL:
                lView = LayoutInflater.from(mContext).inflate(R.layout.vpn_tutorial, null);
                lView.findViewById(R.id.toggle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the tutorial and shows the toggle again before connecting.
                        toggleTutorial(false);
                        startConnection();
                    }
                });
                // The empty listener makes the tutorial view clickable, so it takes taps instead
                // of passing them to views behind it.
                lView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                break;
            default:
                // Other layout types use the base plugin's view.
                lView = super.onCreateView(pType);
                break;
        }
        return lView;
    }

    private void applySkin() {
        // Uses mCurrentSkin and the toolbar views, so it runs only after those views are looked
        // up.
        mRoot.setBackgroundDrawable(mCurrentSkin.getToolbarBackground());
        mStatus.setTextColor(mCurrentSkin.getAccentColor());


        Drawable lDrawable = mRoot.getResources().getDrawable(R.drawable.ic_plugin_navigation_back);
        lDrawable.setColorFilter(mCurrentSkin.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
        mBackBtn.setImageDrawable(lDrawable);
        if (mServiceProxy != null) {
            mServiceProxy.refreshPluginIcons();
        }
    }

    private void startConnection() {
        AnalyticsManager.get().log(AnalyticsEvent.create("Button").
                putString("Action", "Click").
                putString("activity", "vpn").
                putString("label", "Connect")
        );
        // Marks the connect as user-started, so the CONNECTED refresh schedules closing the
        // plugin.
        mFromUser = true;
        VPNPluginHelper.get(mContext).startConnection();
    }

    private void toggleTutorial(boolean pShow) {
        // The toggle is hidden while the tutorial shows. This step uses mToggle, which the TOOLBAR
        // view sets.
        mToggle.setVisibility(pShow ? View.GONE : View.VISIBLE);
        if (mServiceProxy != null) {
            mServiceProxy.showTutorial(pShow);
        }
    }

    @Override
    public void closing() {
        super.closing();
        // Removes the timer ticks and a pending close, which would otherwise close the plugin once
        // it is opened again. The listener is unregistered so state changes no longer post refreshes.
        mHandler.removeMessages(0);
        mHandler.removeMessages(2);
        VPNPluginHelper.get(mContext).unregisterListener(this);
    }

    @Override
    public void pluginApplied() {
        super.pluginApplied();
        // On first use this shows the tutorial and stores the key; commit writes at once, so later
        // applications find it. Otherwise it connects when not connected.
        if (!mSharedPreferences.contains(PREF_VPN_PLUGIN_TUTORIAL)) {
            toggleTutorial(true);
            mSharedPreferences.edit().putLong(PREF_VPN_PLUGIN_TUTORIAL, System.currentTimeMillis()).commit();
        } else if (!isConnected()) {
            startConnection();
        }
        // Restarts the elapsed-time tick for an existing connection, since closing removed the
        // earlier ticks.
        if (isConnected()) {
            startUpdateTimerValue();
        }
        // Pairs with unregisterListener in closing.
        VPNPluginHelper.get(mContext).registerListener(this);
        if (mServiceProxy != null) {
            mServiceProxy.setToolbarBackVisible(false);
        }
    }

    private synchronized void startUpdateTimerValue() {
        mHandler.sendEmptyMessageDelayed(0, TimeUnit.SECONDS.toMillis(1));
    }

    private synchronized boolean isConnected() {
        // CONNECTING counts as not connected here.
        return VPNPluginHelper.get(mContext).getConnectionStatus().equals(VPNConnectionState.CONNECTED);
    }

    @Override
    public void onVPNConnectionStateChanged(VPNConnectionState pVPNConnectionState) {
        // Delayed one second and routed through the main-looper Handler, so the refresh runs on
        // the main thread whichever thread reports the change. setToggleValue reads the status
        // again rather than using this argument.
        mHandler.sendEmptyMessageDelayed(1, TimeUnit.SECONDS.toMillis(1));
    }

    @Override
    public void onVPNPermissionRequested() {
    }

    @Override
    public void onVPNPermissionGranted(boolean pGranted) {

    }
}
