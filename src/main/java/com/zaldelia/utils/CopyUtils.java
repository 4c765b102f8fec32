/*
 * Copies text to the system clipboard as a plain-text clip labelled "text", replacing the current
 * primary clip.
 */
package com.zaldelia.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CopyUtils {

    /**
     * Puts text on the clipboard as plain text.
     */
    public static void copyContent(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // When no clipboard service comes back, nothing is copied and no error is raised.
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
