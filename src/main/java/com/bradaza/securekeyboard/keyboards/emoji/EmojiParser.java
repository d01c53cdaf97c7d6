/*
 * Turns a string of "U+"-prefixed hex code points into an Emoji that pairs the original string
 * with its decoded text. It returns null when the prefix is missing, when a single code point is
 * invalid, or when any exception is thrown.
 */
package com.bradaza.securekeyboard.keyboards.emoji;

public class EmojiParser {

    public static EmojiXmlLoader.Emoji parse(final String value) {
        try {
            StringBuffer emojiText = new StringBuffer();
            if (value.startsWith("U+")) {
                // Strings of eight or more characters are split at each following "U+". For
                // example, "U+1F1FAU+1F1F8" decodes to 1F1FA then 1F1F8, while the seven-character
                // "U+1F600" takes the single-code-point branch.
                if (value.length() >= 8) {
                    int start = 0;
                    while (start < value.length()) {
                        int end = value.indexOf("U+", start + 2);
                        if (end == -1) {
                            end = value.length();
                        }
                        final int codePoint = parseCodePoint(value.substring(start + 2, end));
                        // An invalid piece ends the loop, but the Emoji is still built from the
                        // code points decoded up to that point.
                        if (codePoint == -1) {
                            break;
                        }
                        emojiText.appendCodePoint(codePoint);
                        start = end;
                    }
                    return new EmojiXmlLoader.Emoji(value, emojiText.toString());
                } else {
                    final int singleCodePoint = parseCodePoint(value.substring("U+".length()));
                    if (singleCodePoint != -1) {
                        return new EmojiXmlLoader.Emoji(value, new String(Character.toChars(singleCodePoint)));
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    private static int parseCodePoint(final String pSubstring) {
        try {
            int parseInt = Integer.parseInt(pSubstring, 16);
            // Returns -1 when the text is not hex, is outside the Unicode range, or is not
            // assigned in the JVM's character table.
            if (Character.isValidCodePoint(parseInt) && Character.isDefined(parseInt)) {
                return parseInt;
            }
            return -1;
        } catch (Exception ex) {
            return -1;
        }
    }
}
