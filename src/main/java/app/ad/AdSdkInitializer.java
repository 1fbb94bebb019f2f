/*
 * Builds the ad SDK configuration from the app name resource and the server config, then starts
 * the SDK. When that start succeeds, it initializes AdManager with the Application. init() creates
 * the single instance on first call, and later calls do nothing. getInstance() returns null until
 * init() has run, so callers such as FeedAdLoader must run after it. getAdManager() forwards to
 * the SDK's static manager.
 */
package app.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.R;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.service.AppServer;

import app.util2.AdManager;
import app.util2.Logger;

public class AdSdkInitializer {


    public static AdSdkInitializer instance;

    public AdSdkInitializer(Context context) {
        TTAdConfig.Builder builder = new TTAdConfig.Builder();
        builder.appId("YOUR_APP_ID")
                .supportMultiProcess(false)
                .useTextureView(true)
                .appName(context.getResources().getString(R.string.app_name))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(false)
                .asyncInit(false);
        // The server config's silentDownload flag picks whether an explicit list of network types
        // is passed or the SDK default is kept.
        if (AppServer.getConfig(context).silentDownload) {
            //允许wifi和移动网络环境下进行应用下载的apk下载
            builder.directDownloadNetworkType(4, 3, 5, 6);
        } else {
            //默认
            builder.directDownloadNetworkType();
        }

        TTAdSdk.init(context,
                builder.build(), new TTAdSdk.InitCallback() {
                    @Override
                    public void fail(int i, String s) {
                        Logger.info("TTAdSdk init fail" + i + "," + s);
                    }

                    @Override
                    public void success() {
                        Logger.info("TTAdSdk init ok");
                        // AdManager is started only from the success callback, so an init failure
                        // is only logged and AdManager stays uninitialized.
                        AdManager.getInstance().init(Application.get());
                    }
                });

    }
    public static AdSdkInitializer getInstance() {
        return instance;
    }

    public TTAdManager getAdManager() {return TTAdSdk.getAdManager();}

    public static void init(Context context){
        // Only the first context passed is used, and a later call with another context keeps the
        // existing instance.
        if (instance == null) instance = new AdSdkInitializer(context);
    }
}
