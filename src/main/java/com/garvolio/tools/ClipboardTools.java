/*
 * Copies text to the system clipboard and reads plain text back, sharing one static
 * ClipboardManager between the two calls. Reading returns the literal string "null" until a copy
 * has stored that manager, and also when no clip exists or it is not plain text.
 */
package com.garvolio.tools;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

public class ClipboardTools {

    public static ClipboardManager clipboard;

    // 复制文字到粘贴板
    public static void copyTextToClipboard(Context context, String text){
        try {
            clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("data", text);
            clipboard.setPrimaryClip(clip);
        }catch (Exception e){
            Log.d("game", "copyTextToClipboard:  error "+e);
        }
    }

    // 从粘贴板获取文字
    public static String getTextFromClipboard(){
        try {
            // Each check guards the next call, so the description and the first item are read only
            // once a plain-text clip is known to exist.
            if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            }
        }catch (Exception e){
            Log.d("game", "getTextFromClipboard:  error "+e);
        }
        return "null";
    }
}
