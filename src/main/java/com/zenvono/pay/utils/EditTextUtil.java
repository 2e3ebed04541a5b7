/*
 * Moves focus and the cursor to the end of an EditText, and switches its input on or off; a null
 * view is ignored.
 */
package com.zenvono.pay.utils;

import android.widget.EditText;

public class EditTextUtil {
    
    public static void focusAtEnd(EditText text) {
        if (text == null) return;

        text.setFocusable(true);
        text.setFocusableInTouchMode(true);
        text.requestFocus();

        text.setSelection(text.getText().length());
    }

    public static void setInputEnabled(EditText text, boolean enable) {
        if (text == null) return;

        // Enabling also requests focus, while disabling clears all three flags.
        if (enable) {
            text.setFocusable(true);
            text.setEnabled(true);
            text.setFocusableInTouchMode(true);
            text.requestFocus();
        } else {
            text.setFocusable(false);
            text.setEnabled(false);
            text.setFocusableInTouchMode(false);
        }
    }
}
