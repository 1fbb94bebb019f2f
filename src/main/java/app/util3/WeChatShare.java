/*
 * Helps apps work with WeChat. openWeChat launches the installed app. shareImageToWeChat sends an
 * image file to a chat through the WeChat open SDK: it decodes the file into a bitmap, wraps it in
 * an image message, tags the request with an id from buildTransaction and sends it to the session
 * scene. A false result from sendReq is reported with a toast.
 */
package app.util3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util2.ToastUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WeChatShare {
    public static void openWeChat(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent it = packageManager.getLaunchIntentForPackage("com.tencent.mm");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK allows starting from a Context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // getLaunchIntentForPackage returns null when the package has no launch activity, for
        // example when it is not installed, and then nothing is started.
        if (it != null) {
            intent.setComponent(it.getComponent());
            context.startActivity(intent);
        }
    }

    public static String buildTransaction(final String type) {
        // The ternary covers the whole concatenation. A null type gives just the current
        // milliseconds; otherwise the type comes first, e.g. "img" at 12345 ms gives "img12345".
        return type == null ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    public static void shareImageToWeChat(Context context, File file) {
        if (file == null)
            return;
        // A null or missing file returns without a toast.
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());

            WXImageObject imageObject = new WXImageObject(bmp);

            WXMediaMessage message = new WXMediaMessage();
            message.mediaObject = imageObject;
            message.thumbData = null;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = message;
            req.scene = SendMessageToWX.Req.WXSceneSession;

            IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
            boolean success = iwxapi.sendReq(req);

            if (!success) {
                ToastUtils.show(context, "无法打开微信，请先安装微信");
            }
        }
    }
}
