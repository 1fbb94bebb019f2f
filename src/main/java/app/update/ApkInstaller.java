/*
 * Two unrelated package helpers. install hands an apk to the system installer through an
 * ACTION_VIEW intent, and isAlipayInstalled asks the PackageManager whether the package named in
 * ALIPAY_PACKAGE exists.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class ApkInstaller {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    /**
     * Starts the system package installer for the apk. From Android 7 on the file is shared
     * through the app's FileProvider (authority: package name + ".fileprovider").
     */
    public static void install(Context context, File apk) throws IOException {
        // A missing file fails here as an IOException instead of reaching the installer.
        if (apk == null || !apk.exists()) throw new IOException("apk not found: " + apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the call work from a context that is not an activity, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            // The read grant lets the installer open the content uri; without it the installer
            // cannot read the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static boolean isAlipayInstalled(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
