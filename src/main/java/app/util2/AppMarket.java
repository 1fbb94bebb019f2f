/*
 * Sends the user to other apps through ACTION_VIEW intents and checks whether a package is
 * installed. A missing handler never crashes the caller.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppMarket {

    /**
     * Opens this app's page in an installed app store so the user can rate it.
     */
    public static void openAppComment(Activity activity) {
        if (activity == null) return;
        // The market scheme with the app's own package id lets an installed store open the app's
        // page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show(activity, "未找到应用市场");
        }
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        if (context == null || pkg == null || pkg.isEmpty()) return false;
        try {
            // Flags 0 asks for no extra info; the lookup only learns whether the package exists,
            // and fails with NameNotFoundException when it does not.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the url with whatever app handles it (a store or app deep link, or the browser).
     */
    public static void openUrl(Activity activity, String url) {
        if (activity == null || url == null || url.isEmpty()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.info("AppMarket", "openUrl failed: " + e);
        }
    }
}
