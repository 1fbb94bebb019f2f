/*
 * Puts plain text on the system clipboard as the primary clip, replacing what was there, and uses
 * the application context so callers need no Context.
 */
package app.util3;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.obbevel.mygold.Application;

public class ClipboardUtils {
  public static void copyToClipboard(CharSequence text) {
    ClipboardManager myClipboard = (ClipboardManager) Application.get().getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData myClip = ClipData.newPlainText("", text);
    myClipboard.setPrimaryClip(myClip);
  }
}
