/*
 * Static helpers that read from an InputConnection. The word helpers fetch at most LOOK_BACK
 * characters before the cursor and scan backwards through them with getWordStart, treating any
 * character in pSeparators as a break. A null reply from the editor counts as empty text.
 */
package com.bradaza.securekeyboard.suggestions;

import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

/**
 * Reads positions and words around the cursor of an editor. Words are split at the given
 * separators.
 */
public class EditingUtil {

    // How far back words are looked for.
    private static final int LOOK_BACK = 256;

    /**
     * The cursor's offset in the editor's whole text, or -1 when the editor does not tell.
     */
    public static int getCursorPosition(InputConnection pConnection) {
        ExtractedText lText = pConnection.getExtractedText(new ExtractedTextRequest(), 0);
        if (lText == null) {
            return -1;
        }
        // startOffset is where the extracted text begins in the editor, so startOffset 100 and
        // selectionStart 5 give 105.
        return lText.startOffset + lText.selectionStart;
    }

    /**
     * The word ending right at the cursor; empty when a separator or nothing is before the cursor.
     * Example: "hello wor|" gives "wor".
     */
    public static CharSequence getLastWord(InputConnection pConnection, String pSeparators) {
        String lText = getTextBeforeCursor(pConnection);
        // Walking back from the end over non-separators; with a separator right before the cursor,
        // or no text, the start equals the length and the result is empty.
        return lText.substring(getWordStart(lText, lText.length(), pSeparators));
    }

    /**
     * The word before the one at the cursor, or null when there is none. Example: "hello, wor|"
     * and "hello, |" both give "hello".
     */
    public static CharSequence getPreviousWord(InputConnection pConnection, String pSeparators) {
        String lText = getTextBeforeCursor(pConnection);
        int lEnd = getWordStart(lText, lText.length(), pSeparators);
        // Skips the separators between the two words: in "hello, wor" the last word starts at 7,
        // and this walks back over the space and comma to 5.
        while (lEnd > 0 && pSeparators.indexOf(lText.charAt(lEnd - 1)) != -1) {
            lEnd--;
        }
        int lStart = getWordStart(lText, lEnd, pSeparators);
        // Equal bounds mean no earlier word: for "hello" alone, lEnd and lStart are both 0.
        return lStart == lEnd ? null : lText.substring(lStart, lEnd);
    }

    private static String getTextBeforeCursor(InputConnection pConnection) {
        // Flag 0 asks for plain text without styling spans.
        CharSequence lBefore = pConnection.getTextBeforeCursor(LOOK_BACK, 0);
        return lBefore == null ? "" : lBefore.toString();
    }

    private static int getWordStart(String pText, int pEnd, String pSeparators) {
        int lStart = pEnd;
        while (lStart > 0 && pSeparators.indexOf(pText.charAt(lStart - 1)) == -1) {
            lStart--;
        }
        return lStart;
    }
}
