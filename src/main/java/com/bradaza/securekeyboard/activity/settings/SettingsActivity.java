/*
 * Shows the keyboard's settings screen: plugin settings cards plus rows for setup help, support,
 * rating, terms and privacy. onCreate asks PluginManager for all plugins and builds a
 * PluginSettingsBinder card for each one that offers settings. For each card it registers a
 * listener that stores enable toggles and logs them, then stacks the card with a divider in
 * mPluginHolder. onResume hides the setup-help row once the keyboard is both enabled and selected,
 * onResume and onPause log the screen appearing and disappearing, and the link rows open external
 * addresses through openWeb.
 */
package com.bradaza.securekeyboard.activity.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.activity.BaseActivity;
import com.bradaza.securekeyboard.activity.tutorial.TutorialActivity;
import com.bradaza.securekeyboard.analytics.AnalyticsEvent;
import com.bradaza.securekeyboard.analytics.AnalyticsManager;
import com.bradaza.securekeyboard.keyboards.emoji.EmojiPlugin;
import com.bradaza.securekeyboard.keyboards.voice.VoicePlugin;
import com.bradaza.securekeyboard.plugins.PluginHolder;
import com.bradaza.securekeyboard.plugins.PluginManager;
import com.bradaza.securekeyboard.utils.SystemIMEHelper;
import com.bradaza.securekeyboard.vpn.VPNPlugin;
import com.welvofen.kplugins.BasePluginSettings;
import com.welvofen.kplugins.IPluginListener;
import com.welvofen.kplugins.PluginState;

import java.util.HashMap;
import java.util.List;

public class SettingsActivity extends BaseActivity {
    /**
     * When true, the up arrow is not shown; setupActionBar reads it.
     */
    public static final String EXTRA_HIDE_BACK = "extra_hide_back";
    /**
     * Maps a plugin class's canonical name to the label sent with toggle analytics; plugins not
     * listed fall back to the reported package name.
     */
    public static HashMap<String, String> mPluginAnalyticNames = new HashMap<>();

    static {
        mPluginAnalyticNames.put(VPNPlugin.class.getCanonicalName(), "VPNActivity");
        mPluginAnalyticNames.put(EmojiPlugin.class.getCanonicalName(), "EmojiActivity");
        mPluginAnalyticNames.put(VoicePlugin.class.getCanonicalName(), "VoiceActivity");
    }

    @Bind(R.id.settings_plugins_holder)
    LinearLayout mPluginHolder;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        // setSupportActionBar has to precede getSupportActionBar, which setupActionBar also calls.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getFontableString(getString(R.string.settings_title), getString(R.string.font_roboto_medium)));
        setupActionBar();

        // Plugins whose getSettingsView returns null get no card and no divider.
        List<PluginHolder> lPluginList = PluginManager.with(this).getAllPlugins();
        for(final PluginHolder lPlugin : lPluginList)
        {
            PluginState lPluginState = PluginManager.with(this).getPluginState(lPlugin);
            BasePluginSettings lPluginSettings = lPlugin.getKeyboardPlugin().getSettingsView(lPluginState);
            if (lPluginSettings != null) {
                PluginSettingsBinder lSettingsBinder = new PluginSettingsBinder();
                // bind inflates and fills the card before it is added to the holder below.
                lSettingsBinder.bind(this, lPluginState, lPluginSettings);
                // A listener left by an earlier settings screen goes, so a toggle is stored once.
                lPlugin.getKeyboardPlugin().clearListeners();
                // The listener stores the toggle through PluginManager under the holder's package
                // name, while the analytics label falls back to the reported pPackageName.
                lPlugin.getKeyboardPlugin().registerListener(new IPluginListener() {
                    @Override
                    public void togglePluginEnabled(String pPackageName, boolean pIsChecked) {
                        PluginManager.with(SettingsActivity.this).togglePluginEnabled(lPlugin.getPackageName(), pIsChecked);

                        String lClassName = lPlugin.getKeyboardPlugin().getClass().getCanonicalName();
                        // For example, VPNPlugin maps to "VPNActivity", while a plugin class not
                        // in the map gives null, so the label becomes the package name.
                        String lLabel = mPluginAnalyticNames.get(lClassName);
                        if (TextUtils.isEmpty(lLabel))
                            lLabel = pPackageName;

                        AnalyticsManager.get().log(AnalyticsEvent.create("Setting")
                                .putString("action", "Set")
                                .putString("key", "PluginState")
                                .putBoolean("value", pIsChecked)
                                .putString("label", lLabel));
                    }
                });

                LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mPluginHolder.addView(lSettingsBinder.getView(), lLayoutParams);

                // Each card is followed by a gray divider settings_divider_height tall with
                // settings_divider_top_margin above it, so the last card also ends with one.
                View lDivider = new View(this);
                lDivider.setBackgroundResource(R.color.gray_78);
                LinearLayout.LayoutParams lDividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.settings_divider_height));
                lDividerParams.topMargin = getResources().getDimensionPixelSize(R.dimen.settings_divider_top_margin);
                mPluginHolder.addView(lDivider, lDividerParams);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on each resume so the row disappears once the user returns after enabling and
        // choosing the keyboard.
        View lHowTo = findViewById(R.id.settings_how_to_install);
        lHowTo.setVisibility(isEnabled() ? View.GONE : View.VISIBLE);

        // ExtensionEnabled reports only whether the keyboard is enabled, not whether it is the
        // current one.
        AnalyticsManager.get().log(AnalyticsEvent.create("View")
                .putString("action", "Appear")
                .putBoolean("ExtensionEnabled", SystemIMEHelper.get(this).isIMEEnabled())
                .putString("label", "Preferences"));
    }

    /**
     * Both conditions must hold: a keyboard enabled in system settings but not selected still
     * counts as not enabled, so the help row stays visible.
     */
    private boolean isEnabled() {
        return SystemIMEHelper.get(this).isIMEEnabled() && SystemIMEHelper.get(this).isIMECurrent();
    }

    /**
     * A missing extra defaults to false, so the up arrow shows unless the caller passes true.
     */
    private void setupActionBar() {
        final ActionBar lActionBar = getSupportActionBar();
        if (lActionBar != null)
            if (!getIntent().getBooleanExtra(EXTRA_HIDE_BACK, false))
                lActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @OnClick(R.id.settings_how_to_install)
    public void onHowToInstallClick() {
        AnalyticsManager.get().log(AnalyticsEvent.create("Button")
                .putString("action", "Click")
                .putString("label", "Preferences/Enable"));

        Intent lIntent = new Intent(this, TutorialActivity.class);
        lIntent.putExtra("extra_type", "install");
        startActivity(lIntent);
    }

    /**
     * Each link handler opens its address first and logs the click afterwards; openWeb catches a
     * failed open, so the log still runs.
     */
    @OnClick(R.id.contact)
    public void onContatClick() {
        openWeb("http://support.vendor.example");
        AnalyticsManager.get().log(AnalyticsEvent.create("Button")
                .putString("action", "Click")
                .putString("label", "Preferences/Support"));
    }

    @OnClick(R.id.rate)
    public void onRateClick() {
        // Points the store at this app's own package.
        openWeb("market://details?id=" + getPackageName());
        AnalyticsManager.get().log(AnalyticsEvent.create("Button")
                .putString("action", "Click")
                .putString("label", "Preferences/Rate US"));
    }

    @OnClick(R.id.terms)
    public void onTermsClick() {
        openWeb("https://www.vendor.example/terms/");
        AnalyticsManager.get().log(AnalyticsEvent.create("Button")
                .putString("action", "Click")
                .putString("label", "Preferences/Terms"));
    }

    @OnClick(R.id.privacy)
    public void onPrivacyClick() {
        openWeb("https://www.vendor.example/privacy/");
        AnalyticsManager.get().log(AnalyticsEvent.create("Button")
                .putString("action", "Click")
                .putString("label", "Preferences/Privacy"));
    }

    /**
     * The system picks the handler by the URI scheme, such as a browser for https or a store for
     * market.
     */
    private void openWeb(String pUrl) {
        Intent lIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
        try {
            startActivity(lIntent);
        } catch (ActivityNotFoundException e) {
            // No app opens the address, e.g. no store for the market scheme; the screen stays.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the Appear event logged in onResume.
        AnalyticsManager.get().log(AnalyticsEvent.create("View")
                .putString("action", "Disappear")
                .putBoolean("ExtensionEnabled", SystemIMEHelper.get(this).isIMEEnabled())
                .putString("label", "Preferences"));
    }
}
