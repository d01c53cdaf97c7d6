/*
 * Turns a quick double press of space into a period. handleSpace runs on each space press and
 * returns whether the caller should still add a space. A timestamp of the previous press is shared
 * between calls, and spaceInserted resets it. Inside the 700 ms window, the spaces after a word
 * are deleted and "." is typed through the ServiceProxy. The caller's own space then follows, so
 * "word " becomes "word. ".
 */
package com.bradaza.securekeyboard.keyboards.base;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import com.pridevik.Logger;
import com.bradaza.securekeyboard.keyboards.material.SettingsProvider;
import com.welvofen.kplugins.ServiceProxy;

public class ShortcutDetector {

  private static final long SPACE_THRESHOLD = 700; //ms
  /**
   * No period is added after these characters; the space among them stops a run of spaces from
   * becoming a period.
   */
  private String sentenceEndingSet = "\"'`?!.%])}> ";
  /**
   * 0 means no press is being timed; any other value is the time in milliseconds of the previous
   * press.
   */
  private long mLastSpaceTimestamp;
  private final ServiceProxy mServiceProxy;
  private Handler mHandler;

  public ShortcutDetector( ServiceProxy pServiceProxy) {
    mServiceProxy = pServiceProxy;
    mHandler = new Handler();
  }

  public void spaceInserted() {
    mLastSpaceTimestamp = 0;
  }

  public boolean handleSpace(Context pContext) {
    boolean lNeedsToAppendSpace = true;
    if (SettingsProvider.get(pContext).getBoolean("pref_short_cut", true)) {
      String textBeforeCursor = getTextBeforeCursor();
      // After a reset, if text already ends in a space, this press adds no space and only starts
      // the timer.
      if (mLastSpaceTimestamp == 0
              && textBeforeCursor.endsWith(" ")) {
        lNeedsToAppendSpace = false;
        mLastSpaceTimestamp = System.currentTimeMillis();
      } else if (System.currentTimeMillis() - mLastSpaceTimestamp < SPACE_THRESHOLD) {
        lNeedsToAppendSpace = true;
        mLastSpaceTimestamp = 0;
        textBeforeCursor = getTextBeforeCursor();
        Logger.d("textBeforeCursor %s", textBeforeCursor);
        if (textBeforeCursor.length() >= 3) {
          Logger.d("length > 3");
          if (textBeforeCursor.endsWith("  ")) {
            Logger.d("ends with 2 spaces");
            // With two trailing spaces, this is the character before both, such as "i" in "hi  ".
            String characterBeforLast = textBeforeCursor.substring(textBeforeCursor.length() - 3, textBeforeCursor.length() - 2);
            Logger.d("last character %s", characterBeforLast);
            if (!sentenceEndingSet.contains(characterBeforLast)) {
              // Both spaces are removed before the period; the returned true then adds one space
              // after it.
              mServiceProxy.onKey(Keyboard.KEYCODE_DELETE, null);
              mServiceProxy.onKey(Keyboard.KEYCODE_DELETE, null);
              mServiceProxy.onText(".");
            }
          } else if (textBeforeCursor.endsWith(" ")) {
            String characterBeforLast = textBeforeCursor.substring(textBeforeCursor.length() - 2, textBeforeCursor.length() - 1);
            Logger.d("last character %s", characterBeforLast);
            if (!sentenceEndingSet.contains(characterBeforLast)) {
              mServiceProxy.onKey(Keyboard.KEYCODE_DELETE, null);
              mServiceProxy.onText(".");
            }
          }
        }
      } else {
        mLastSpaceTimestamp = System.currentTimeMillis();
      }
    }
    return lNeedsToAppendSpace;
  }

  /**
   * Reads at most 10 characters; gives "" when there is no connection or no text.
   */
  private String getTextBeforeCursor() {
    InputConnection lInputConnection = mServiceProxy.getCurrentInputConnection();
    String res = "";
    if (lInputConnection != null) {
      CharSequence lText = lInputConnection.getTextBeforeCursor(10, 0);
      res = lText == null ? "" : lText.toString();
    }
    if (TextUtils.isEmpty(res)) {
      res = "";
    }
    return res;
  }
}
