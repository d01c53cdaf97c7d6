/*
 * Fills the plugins_list view under the given root with one icon for each enabled plugin whose
 * icon is not null, and passes clicks to the listener. display sets the skin and rebuilds the row,
 * while setSkin keeps the icons and only redraws them through refreshIcons. refreshIcons fetches
 * each icon again for the current skin, tints it unless the plugin tints its own icon, and dims
 * plugins that are not enabled for the service proxy. display must run before setSkin or
 * refreshIcons, because the icon list is created only there.
 */
package com.bradaza.securekeyboard.service.plugins;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradaza.securekeyboard.R;
import com.bradaza.securekeyboard.plugins.PluginHolder;
import com.bradaza.securekeyboard.plugins.PluginManager;
import com.welvofen.kplugins.ServiceProxy;
import com.welvofen.kplugins.skins.BaseKeyboardSkin;

import java.util.ArrayList;
import java.util.List;

public class PluginDisplayer {
    private final ViewGroup mPluginsList;
    private final Context mContext;
    private final ServiceProxy mServiceProxy;
    private final View mRoot;
    private final LayoutInflater mInflater;
    /**
     * While this is null, icon clicks are ignored.
     */
    private PluginDisplayerListener mListener;

    public void setListener(PluginDisplayerListener pListener) {
        mListener = pListener;
    }

    public interface PluginDisplayerListener {
        void onPluginClick(PluginHolder pPluginHolder);
    }

    /**
     * Has one entry per icon that was actually added to the row; null until the first display
     * call.
     */
    private List<PluginIcon> mPluginIcons;
    private BaseKeyboardSkin mSkin;

    public void setSkin(BaseKeyboardSkin pSkin) {
        mSkin = pSkin;
        refreshIcons();
    }

    public PluginDisplayer(Context context,
                           View root,
                           ServiceProxy pServiceProxy) {
        this.mContext = context;
        this.mRoot = root;
        this.mServiceProxy = pServiceProxy;
        mPluginsList = (ViewGroup) root.findViewById(R.id.plugins_list);
        mInflater = LayoutInflater.from(mContext);

    }

    public void display(final PluginHolder pCurPlugin, BaseKeyboardSkin pKeyboardSkin) {
        mSkin = pKeyboardSkin;

        // An empty plugin list leaves the row empty.
        displayInternal(PluginManager.with(mContext).getEnabledPlugins(), pCurPlugin);
    }

    private void displayInternal(final List<PluginHolder> pPlugins, final PluginHolder pCurPlugin) {

        // A new list plus removeAllViews means refreshIcons only touches the views that are shown
        // now.
        mPluginIcons = new ArrayList<PluginIcon>();

        mPluginsList.removeAllViews();

        for (int i = 0; i < pPlugins.size(); i++) {
            final PluginHolder lPlugin = pPlugins.get(i);
            // The parent is passed so the layout params resolve, with attach set to false, because
            // the view is added below only if it has an icon.
            View pluginItem = mInflater.inflate(R.layout.item_plugin, mPluginsList, false);
            // Each pass has its own final lPlugin, so every click reports the plugin of its own
            // icon.
            pluginItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onPluginClick(lPlugin);
                    }
                }
            });
            ImageView lView = (ImageView) pluginItem.findViewById(R.id.item);
            Drawable iconDrawable = lPlugin.getKeyboardPlugin().getPluginIconDrawable(mSkin);
            // Plugins without an icon get no view and no list entry.
            if (iconDrawable != null) {
                lView.setVisibility(View.VISIBLE);
                lView.setImageDrawable(iconDrawable);
                // Marks the current plugin as selected; a null current plugin selects none.
                lView.setSelected(pCurPlugin != null && lPlugin.equals(pCurPlugin));

                // The width wraps the icon and the height fills the row. The params are
                // LinearLayout params, so the list view is treated as a LinearLayout.
                LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);


                mPluginIcons.add(new PluginIcon(lPlugin, lView));

                mPluginsList.addView(pluginItem, lLayoutParams);
            }

        }
        // This swaps the drawables set above for tinted, mutated copies right away.
        refreshIcons();
    }

    /**
     * Each listed plugin must still return a non-null icon for the current skin, because mutate is
     * called on it directly.
     */
    public void refreshIcons() {
        for (PluginIcon lPluginIcon : mPluginIcons) {
            if (lPluginIcon.mKeyboardPlugin.getKeyboardPlugin().isSupportsToolbarIconTint()) {
                lPluginIcon.mImage.setImageDrawable(lPluginIcon.mKeyboardPlugin.getKeyboardPlugin().getPluginIconDrawable(mSkin).mutate());
            } else {
                // mutate gives this drawable its own state, so the color filter does not change
                // other drawables made from the same resource.
                Drawable iconDrawable = lPluginIcon.mKeyboardPlugin.getKeyboardPlugin().getPluginIconDrawable(mSkin).mutate();
                if (mSkin != null) {
                    iconDrawable.setColorFilter(mSkin.getToolbarIconTintColor(), PorterDuff.Mode.SRC_ATOP);
                } else {
                    iconDrawable.clearColorFilter();
                }
                lPluginIcon.mImage.setImageDrawable(iconDrawable);
            }

            // Checked on every refresh; disabled icons are drawn at alpha 150 out of 255 and
            // marked as not enabled.
            if (lPluginIcon.mKeyboardPlugin.isEnabled(mServiceProxy)) {
                lPluginIcon.mImage.setEnabled(true);
                lPluginIcon.mImage.setAlpha(255);
            } else {
                lPluginIcon.mImage.setEnabled(false);
                lPluginIcon.mImage.setAlpha(150);
            }
        }
    }


}
