package com.bradaza.securekeyboard.keyboards.base;

public class TextHelpers {

  /**
   * An unintelligent but quick Splitter that returns the last character of the text.
   * 
   * @param textBeforeCursor the text to inspect
   * @param pTrim also trim textBeforeCursor
   * @return the last character, or an empty string if there is none
   */
  public static String lastCharacter(String textBeforeCursor, boolean pTrim) {
    String textToSplit = pTrim ? textBeforeCursor.trim() : textBeforeCursor;
    // split("") gives one element per UTF-16 char, so the last element is the final char. Empty
    // input gives an empty string.
    String[] temp = textToSplit.split("");
    return temp.length == 0 ? "" : temp[temp.length - 1];
  }
}
