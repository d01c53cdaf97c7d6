/*
 * Size, shift state, IME options and language-switch key visibility of a keyboard that a plugin
 * supplies.
 */
package com.welvofen.kplugins;

import android.content.res.Resources;

public interface IKeyboard {
	int getHeight();

	int getMinWidth();

	void setImeOptions(Resources pResources, int pImeOptions);

	boolean setShifted(boolean pShifted);

	boolean isShifted();

	void setLanguageSwitchKeyVisibility(boolean pShowLanguageSwitchKey);
}
