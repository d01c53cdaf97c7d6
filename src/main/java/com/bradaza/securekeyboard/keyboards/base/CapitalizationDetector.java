/*
 * Decides whether the next typed letter should be upper case. A caps mode passed in pShiftStates
 * takes precedence and is checked against the text before the cursor. With no mode, the
 * pref_auto_caps setting (on by default) controls a fallback. That fallback looks at the field's
 * input class and variation, and at whether the text ends a sentence. TextHelpers.lastCharacter
 * supplies the last character, both trimmed and untrimmed.
 */
package com.bradaza.securekeyboard.keyboards.base;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.pridevik.Logger;
import com.bradaza.securekeyboard.keyboards.material.SettingsProvider;

public class CapitalizationDetector {

  /**
   * Characters that end a sentence for capitalization; the newline lets a fresh line start upper
   * case in both the mode path and the fallback path.
   */
  private static final String sentenceSeparators = ".!?\n";

  /**
   * Returns true when shift should be on. pShiftStates is a set of TextUtils.CAP_MODE_* bits, with
   * 0 meaning none requested; textBeforeCursor must not be null, since it is trimmed and split
   * directly.
   */
  public boolean isShifted(Context context,int pShiftStates, String textBeforeCursor, EditorInfo attribute) {
    int caps = pShiftStates;
    if (caps != 0) {
      // The editor asked for a specific capitalization mode. Of several reported at once, the
      // widest decides: characters, then words, then sentences.
      if ((caps & TextUtils.CAP_MODE_CHARACTERS) != 0) {
        caps = TextUtils.CAP_MODE_CHARACTERS;
      } else if ((caps & TextUtils.CAP_MODE_WORDS) != 0) {
        caps = TextUtils.CAP_MODE_WORDS;
      }
      switch (caps) {
        case TextUtils.CAP_MODE_CHARACTERS:
          return true;
        case TextUtils.CAP_MODE_WORDS:
          // Word mode capitalizes when the text is blank, after a space, or directly after a
          // separator: "one two" gives false, "one " gives true.
          if (textBeforeCursor.trim().length() == 0 || textBeforeCursor.endsWith(" ")) {
            return true;
          }
          return sentenceSeparators.contains(TextHelpers.lastCharacter(textBeforeCursor, false));
        case TextUtils.CAP_MODE_SENTENCES: {
          // Sentence mode: "Hi. " trims to a final "." and gives true; "Hi there" ends in "e" both
          // ways and gives false.
          String lastTrimmedChar = TextHelpers.lastCharacter(textBeforeCursor, true);
          String lastChar = TextHelpers.lastCharacter(textBeforeCursor, false);
          return sentenceSeparators.contains(lastTrimmedChar) || sentenceSeparators.contains(lastChar);
        }
        default:
          return false;
      }
    }
    // Without a mode from the editor, the user's auto-caps setting decides whether any fallback
    // applies at all.
    if (!SettingsProvider.get(context).getBoolean("pref_auto_caps", true))
      return false;
    // Blank or whitespace-only text counts as the start of the field. It capitalizes unless the
    // field is a password, URI, email or phone field; number and unrecognized classes give true.
    if (textBeforeCursor.trim().length() == 0) {
      // Apply what kind of keyboard as reported by EditorInfo to auto-caps.
      switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
        case InputType.TYPE_CLASS_TEXT:
          Logger.d("A TYPE_CLASS_TEXT input.");
          switch (attribute.inputType & InputType.TYPE_MASK_VARIATION) {
            // No auto-caps for these types.
            case InputType.TYPE_TEXT_VARIATION_PASSWORD:
            case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
            case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
              Logger.d("A password TYPE_CLASS_TEXT input with no prediction");
              return false;
            case InputType.TYPE_TEXT_VARIATION_URI:
            case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
            case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
              return false;
            default:
              return true;
          }
        case InputType.TYPE_CLASS_NUMBER:
          Logger.d("Setting MODE_NUMBERS as keyboard due to a TYPE_CLASS_NUMBER input.");
          return true;
        case InputType.TYPE_CLASS_PHONE:
          Logger.d("Setting MODE_PHONE as keyboard due to a TYPE_CLASS_PHONE input.");
          return false;
        default:
          return true;
      }
    }
    // As for sentences: trimmed, "Hi. " ends in "."; untrimmed catches a trailing newline.
    String lastTrimmedChar = TextHelpers.lastCharacter(textBeforeCursor, true);
    String lastChar = TextHelpers.lastCharacter(textBeforeCursor, false);

    // Past the start of the field, the same password, URI, email and phone fields never
    // capitalize; every other class falls through to the sentence-end test below.
    switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
      case InputType.TYPE_CLASS_TEXT:
        Logger.d("A TYPE_CLASS_TEXT input.");
        switch (attribute.inputType & InputType.TYPE_MASK_VARIATION) {
          // No auto-caps for these types.
          case InputType.TYPE_TEXT_VARIATION_PASSWORD:
          case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
          case InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD:
            Logger.d("A password TYPE_CLASS_TEXT input with no prediction");
            return false;
          case InputType.TYPE_TEXT_VARIATION_URI:
          case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
          case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
            return false;
          default: break;
        }
        break;
      case InputType.TYPE_CLASS_NUMBER:
        Logger.d("Setting MODE_NUMBERS as keyboard due to a TYPE_CLASS_NUMBER input.");
        break;
      case InputType.TYPE_CLASS_PHONE:
        Logger.d("Setting MODE_PHONE as keyboard due to a TYPE_CLASS_PHONE input.");
        return false;
      default:
        break;
    }

    if (sentenceSeparators.contains(lastTrimmedChar) || sentenceSeparators.contains(lastChar)) {
      return true;
    }
    return false;
  }
}
