/*
 * Maps download URLs to stable local file paths and writes bitmaps to PNG files, creating missing
 * directories on the way.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PathUtils {

    /**
     * Local file for downloading url: the app's download directory plus the url's last path
     * segment (or its hash when it has none), so the same url maps to the same file.
     */
    public static String resolvePath(Context context, String url) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when external storage is unavailable, so files then go
        // to a download folder in internal storage.
        if (dir == null) dir = new File(context.getFilesDir(), "download");
        if (!dir.exists()) dir.mkdirs();
        String name = null;
        try {
            // Any exception while parsing leaves name null, so the hash fallback below applies.
            name = Uri.parse(url).getLastPathSegment();
        } catch (Exception ignored) {
        }
        // String.valueOf turns a null url into the text null, so hashCode cannot throw. The hex
        // hash keeps the name the same for the same url.
        if (name == null || name.isEmpty()) name = Integer.toHexString(String.valueOf(url).hashCode());
        return new File(dir, name).getAbsolutePath();
    }

    public static String getDownloadPath(Context context, String url) {
        return resolvePath(context, url);
    }

    /**
     * Writes the bitmap as a PNG; false when it could not be written.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) return false;
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the folder cannot be made, opening the stream
        // throws an IOException and the method returns false.
        if (parent != null && !parent.exists()) parent.mkdirs();
        // try-with-resources closes the stream whether or not compress succeeds, and compress's
        // own boolean is returned.
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
