/*
 * Abstract model of a plugin's settings page. It holds the context, the plugin and its state;
 * subclasses supply the title, description, icon and actions, and handle the enabled toggle and
 * action clicks. The host marks remote pages and their package name through setters, which read
 * false and null until set. By default a page can be disabled and has no action button title.
 */
package com.welvofen.kplugins;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class BasePluginSettings {
	protected final Context mContext;
	protected final BaseKeyboardPlugin mPlugin;
	protected final PluginState mPluginState;
	/**
	 * False until setRemote(true).
	 */
	private boolean mRemote;
	private String mPackageName;

	public BasePluginSettings(Context pContext, BaseKeyboardPlugin pPlugin, PluginState pPluginState) {
		mContext = pContext;
		mPlugin = pPlugin;
		mPluginState = pPluginState;

	}

	public void setRemote(boolean pRemote) {
		mRemote = pRemote;
	}

	public void setPackageName(String pPackageName) {
		mPackageName = pPackageName;
	}

	public boolean isRemote() {
		return mRemote;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public boolean canDisable() {
		return true;
	}

	public abstract String getTitle();

	public abstract String getDescription();

	public abstract Drawable getIcon();

	public abstract void onPluginEnabledStateChanged(boolean pIsChecked);

	public abstract List<PluginAction> getActions();

	public abstract void onActionClicked(PluginAction pPluginAction);

	/**
	 * Null by default, meaning no title is supplied.
	 */
	public String getActionBtnTitle() {
		return null;
	}

    /**
     * One entry on the page: an id matched in onActionClicked, a title, an optional description, a
     * visibility and a mode. Only the mode can change after construction, and it starts as
     * MODE_SCREEN.
     */
    public static class PluginAction {
        private int mID;
        private String mTitle;
        private boolean mVisible;
        private MODE mMode;
		private String mDescription;

		public String getTitle() {
			return mTitle;
		}

		public String getDescription() {
			return mDescription;
		}

		public boolean isVisible() {
			return mVisible;
		}

		public void setMode(MODE pMode) {
			mMode = pMode;
		}

        public enum MODE {
            MODE_SCREEN,
			MODE_SWITCH
        }

		public PluginAction(int pID, String pTitle, String pDescription, boolean pVisible) {
			mID = pID;
			mTitle = pTitle;
			mVisible = pVisible;
			mMode = MODE.MODE_SCREEN;
			mDescription = pDescription;
		}

		/**
		 * Same as the four-argument constructor with a null description.
		 */
		public PluginAction(int pID, String pTitle, boolean pVisible) {
            mID = pID;
            mTitle = pTitle;
            mVisible = pVisible;
            mMode = MODE.MODE_SCREEN;
			mDescription = null;
        }

        public int getID() {
            return mID;
        }
    }
}
