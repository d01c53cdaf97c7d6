/*
 * An EditText that reports it is no text editor and moves its cursor to the end after each
 * setText.
 */
package com.bradaza.securekeyboard.keyboards.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The emoji search field. It lives in the keyboard's own window and is filled by code from the
 * keys typed, so it is no text editor for the system, and its cursor stays at the end.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context pContext) {
        super(pContext);
    }

    public CustomEditText(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public CustomEditText(Context pContext, AttributeSet pAttrs, int pDefStyleAttr) {
        super(pContext, pAttrs, pDefStyleAttr);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning false tells the input method framework this view is not an editor, so focusing
        // it gives the system no reason to show an input method for it.
        return false;
    }

    @Override
    public void setText(CharSequence pText, BufferType pType) {
        super.setText(pText, pType);
        // Runs after super, so length() is the new text's length: setting "smi" puts the cursor at
        // 3.
        setSelection(length());
    }
}
