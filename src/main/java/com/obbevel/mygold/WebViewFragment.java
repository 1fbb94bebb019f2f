/*
 * Shows web pages in an X5 WebView inside a fragment and connects them to the app. onCreateView
 * binds the views, runs initWebView to apply settings, clients and the "mygold" JavaScript bridge,
 * and only then calls loadUrl, so the clients are in place before the first request. A URL
 * containing ".pdf" is handled differently when X5 is available: it is downloaded and shown in a
 * TbsReaderView inside the status view instead of the WebView. FragmentWebViewClient and the
 * chrome clients hold the fragment weakly and use static accessors to share its navigation state
 * (pendingUri, urlOverridden, clearHistoryPending, currentUrl, networkError, retryUrl). Page file
 * choosers go through PictureSelector, and onActivityResult answers the stored fileCallback.
 */
package com.obbevel.mygold;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.AppServerBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.obbevel.mygold.utils.MultipleStatusView;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;

import app.ad.AdController;
import app.ad.RewardAdManager;
import app.event.LoginState;
import app.event.SessionOptions;
import app.event.ValueHolder;
import app.view.KeyHandler;
import app.util2.ImageEngineFactory;
import app.util2.PathUtils;
import app.util2.Refreshable;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;
import app.util2.executor.AppExecutors;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import butterknife.internal.DebouncingOnClickListener;
import com.orhanobut.logger.Logger;

/**
 * The host can use this fragment as a Refreshable (refresh reloads initialUrl) and as a KeyHandler
 * (the back key walks the WebView history).
 */
public class WebViewFragment extends BaseFragment implements Refreshable, KeyHandler {
    public WebView webView;
    public ProgressBar progressBar;
    public View backButton;
    public TitleListener titleListener;
    public ProgressListener progressListener;
    /**
     * URL used by refresh and onHiddenChanged, and the host that getAuthToken compares against.
     * Every loadUrl call overwrites it, so it follows explicit loads but not in-page link
     * navigation.
     */
    public String initialUrl;
    /**
     * When true, shouldOverrideUrlLoading opens http(s) links in WebviewActivityPlus instead of
     * loading them in this view.
     */
    public boolean openInNewPage = false;
    public boolean showProgress = true;
    /**
     * Set while the offline page is shown, so that further onReceivedError calls do not overwrite
     * retryUrl or stack up dialogs. The dialog's retry button clears it.
     */
    public boolean networkError = false;
    public boolean loadFinished = false;
    /**
     * Updated on each page start and again at progress 100. It starts empty, so getAuthToken sees
     * a null host until a page has started.
     */
    public String currentUrl = "";
    /**
     * When true, the next onPageFinished that was not reached through an intercepted link clears
     * the back history and then resets this flag.
     */
    public boolean clearHistoryPending = false;
    /**
     * Set when shouldOverrideUrlLoading loads an http(s) link itself. Cleared when onPageStarted
     * matches or drops pendingUri, and on every page finish.
     */
    public boolean urlOverridden = false;
    /**
     * Page that was showing when the network was lost. The error dialog's retry button passes it
     * back to loadUrl.
     */
    public String retryUrl;

    /**
     * Parsed URL of the last non-PDF loadUrl call. onPageStarted clears it once a page with the
     * same host and path starts.
     */
    public Uri pendingUri = null;
    public boolean showBackButton = false;
    /**
     * When non-null, selects the fullscreen-capable chrome client through screenSensor. Its
     * injOnT, injOnP and injOnF strings are loaded into the page on title, at 100% progress and on
     * page finish.
     */
    public AppServerBackend.Config.Item config;
    /**
     * Holds the loading state and, once a PDF is opened, the reader view that openPdfReader adds
     * as a full-size child.
     */
    public MultipleStatusView statusView;
    public TbsReaderView readerView;
    /**
     * Local file of the PDF being shown. Set before the download starts, then replaced with the
     * task's path when the download completes.
     */
    public File cacheFile;

    /**
     * No-argument constructor for the system to use when it recreates the fragment. initialUrl
     * stays null, so onCreateView loads nothing until loadUrl is called.
     */
    public WebViewFragment() {
    }

    /**
     * Convenience form that always shows the back button after an in-place link navigation.
     */
    @SuppressLint("ValidFragment")
    public WebViewFragment(String initialUrl) {
        this.initialUrl = initialUrl;
        showBackButton = true;
    }

    @SuppressLint("ValidFragment")
    public WebViewFragment(String initialUrl, boolean showBackButton) {
        this.initialUrl = initialUrl;
        this.showBackButton = showBackButton;
    }

    private void openCachedPdf() {
        openPdfReader(cacheFile);
    }

    /**
     * Bridge object registered as "mygold" in initWebView. It holds the fragment through a
     * WeakReference so that the page cannot keep a destroyed fragment alive, and each method
     * returns quietly once the fragment is gone. Work that touches views is posted to the UI
     * thread.
     */
    public static final class JavaScriptInterface {
        public WeakReference<WebViewFragment> owner;

        public JavaScriptInterface(WebViewFragment owner) {
            this.owner = new WeakReference<>(owner);
        }

        /**
         * Gives the page the app's auth token, but returns an empty string when the fragment is
         * gone or when the current page's host differs from initialUrl's host. For example, if
         * initialUrl is on host A and the user followed a link to host B, the call returns "".
         * Matching hosts always get getToken, whether or not a login was requested just before.
         */
        @JavascriptInterface
        public String getAuthToken() {
            WebViewFragment fragment = owner.get();
            if (fragment == null) {
                return "";
            }
            // Only a page on the host of the page that the app opened gets the token.
            if (!Strings.nullToEmpty(Uri.parse(Strings.nullToEmpty(fragment.currentUrl)).getHost())
                    .equals(Strings.nullToEmpty(Uri.parse(Strings.nullToEmpty(fragment.initialUrl)).getHost()))) {
                return "";
            }
            // Posting SessionOptions asks the app for a login but does not wait for it. The token
            // returned on the next line is whatever AppServer holds at this moment.
            if (!AppServer.hasBaseLogged()) {
                EventBus.getDefault().post(new SessionOptions());
            }
            return AppServer.getToken();
        }

        /**
         * Starts a rewarded ad on the UI thread after reporting the request and showing a toast.
         * The ad callbacks are empty, so nothing in this class reacts to the ad being shown,
         * failing or completing.
         */
        @JavascriptInterface
        public void showRewardAd() {
            WebViewFragment fragment = owner.get();
            if (fragment == null) {
                return;
            }

            fragment.getActivity().runOnUiThread(() -> {
                // Skips the ad when the activity is already finishing, because the ad needs a live
                // activity to show in.
                if (!fragment.getActivity().isFinishing()) {
                    fragment.report("showRewardAd", "", null);
                    ToastUtils.show(fragment.getActivity(), "广告播完后发放金币", Toast.LENGTH_SHORT);
                    RewardAdManager.showAd(fragment.getActivity(), "YOUR_REWARD_AD_PLACEMENT_ID", new AdController.AdCallback() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onError(String msg) {
                        }

                        @Override
                        public void onComplete(boolean success) {
                        }
                    });
                }
            });
        }

        /**
         * Posts a login request for any page that calls it. Unlike getAuthToken, it does no host
         * check and needs no fragment.
         */
        @JavascriptInterface
        public void requireAuth() {
            EventBus.getDefault().post(new SessionOptions());
        }

        /**
         * Forwards the page's share payload unchanged to shareToWechat on the UI thread. The call
         * is dropped when the fragment is gone or detached from its activity.
         */
        @JavascriptInterface
        public void shareWithWechat(String extra) {
            WebViewFragment fragment = owner.get();
            if (fragment == null) {
                return;
            }
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    fragment.shareToWechat(extra);
                });
            }
        }
    }

    /**
     * Needs the view to exist, so it can only be called after onCreateView.
     */
    public void hideHeaderViews() {
        getView().findViewById(R.id.statusBar).setVisibility(View.GONE);
        getView().findViewById(R.id.foot).setVisibility(View.GONE);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * Does nothing while the fragment is hidden, so that a hidden fragment does not change the
     * bars of the one on screen. Otherwise it sets light status-bar mode and clears
     * FLAG_FULLSCREEN.
     */
    public void restoreSystemBars() {
        if (isHidden()) {
            return;
        }
        StatusBarUtils.setLightMode(getActivity(), true);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Shows a PDF from initialUrl. The loading state is shown first. An empty URL returns with the
     * loading state still shown. A file already at the derived download path is opened at once.
     * Otherwise FileDownloader fetches it and opens it on the main thread when it completes.
     * Progress and errors are only logged, so a failed download leaves the loading state on
     * screen.
     */
    public final void downloadAndOpenPdf() {
        statusView.showLoading();
        if (TextUtils.isEmpty(initialUrl)) {
            return;
        }

        // The save path comes from the URL, so loading the same URL again finds the existing file
        // and skips the download.
        String savepath = PathUtils.getDownloadPath(getContext(), initialUrl);
        File file = new File(savepath);
        cacheFile = file;
        if (file.exists()) {
            AppExecutors.getInstance().runOnMainThread(() -> {
                openCachedPdf();
            });
        } else {
            // The false argument tells FileDownloader that savepath is the target file itself, not
            // a directory to put the file in.
            FileDownloader.getImpl().create(initialUrl).setPath(savepath, false)
                    .setListener(new FileDownloadSampleListener() {
                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            app.util2.Logger.info("xxq", "progress: " + "soFarBytes = " + soFarBytes + " totalBytes = " + totalBytes);
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            app.util2.Logger.info("xxq", "completed: " + "下载完成");
                            AppExecutors.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the path the task actually wrote, so the reader opens
                                    // the downloaded file.
                                    cacheFile = new File(task.getPath());
                                    openPdfFromFile(WebViewFragment.this, cacheFile);
                                }
                            });
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            super.error(task, e);
                            app.util2.Logger.info("xxq", "error: " + "e = " + e.toString());
                        }
                    }).start();
        }
    }

    public static void openPdfFromFile(WebViewFragment fragment, File file) {
        fragment.openPdfReader(file);
    }

    /**
     * Returns false when there is no active network or it is not connected. onReceivedError uses
     * this to tell being offline apart from other load errors.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void setTitleListener(TitleListener listener) {
        this.titleListener = listener;
    }


    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Posts a ValueHolder tagged "share_wx" with the page's payload on the default EventBus. The
     * actual sharing is left to whatever subscriber handles that tag.
     */
    public void shareToWechat(String extra) {
        EventBus.getDefault().post(new ValueHolder("share_wx", extra));

    }

    /**
     * Creates one TbsReaderView on first use, adds it to fill statusView, and reuses it for later
     * files. The file is opened only when preOpen accepts the "pdf" type. showContent runs in both
     * cases, so the loading state always ends here.
     */
    public final void openPdfReader(File file) {
        if (readerView == null) {
            readerView = new TbsReaderView(getContext(), new TbsReaderView.ReaderCallback() {
                @Override
                public void onCallBackAction(Integer arg0, Object arg1, Object arg2) {
                }
            });
            statusView.addView(readerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

//        文件路径
        String filePath = file.getPath();
//        预览文件
        String fileExt = "pdf";
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        // The reader gets external storage as its temporary directory.
        bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
        if (readerView.preOpen(fileExt, false)) {
            readerView.openFile(bundle);
        }
        statusView.showContent();
    }

    /**
     * Configures the WebView. It must run before the first loadUrl, because it installs the
     * clients that track navigation state and the bridge that pages call. It reports whether the
     * X5 engine is active, sets the WebSettings, registers the "mygold" bridge, sends downloads to
     * an external viewer, picks the chrome client, and starts cookie syncing.
     */
    public final void initWebView() {
        Logger.d("initWebView");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        if (null != webView.getX5WebViewExtension()) {
            report("x5enable", "initWebView", null);
        } else {
            report("x5disable", "initWebView", null);
        }

        WebSettings sSettings = webView.getSettings();
        // Mixed-content mode exists only from API 21 (Lollipop), so older devices keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        sSettings.setDomStorageEnabled(true);
        sSettings.setAppCacheEnabled(true);
        sSettings.setSavePassword(false);
        sSettings.setSaveFormData(false);
        sSettings.setUseWideViewPort(true);
        sSettings.setLoadWithOverviewMode(true);
        sSettings.setJavaScriptEnabled(true);
        sSettings.setAllowFileAccess(true);
        sSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        sSettings.setSupportZoom(false);
        sSettings.setBuiltInZoomControls(true);
        sSettings.setUseWideViewPort(true);
        sSettings.setSupportMultipleWindows(true);
        sSettings.setAppCacheEnabled(true);
        sSettings.setDomStorageEnabled(true);
        sSettings.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= 17) {
            sSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // The app cache has no size limit. The app cache, database and geolocation stores are
        // placed in private app directories from getDir.
        sSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        sSettings.setAppCachePath(getContext().getDir("appcache", 0).getPath());
        sSettings.setDatabasePath(getContext().getDir("databases", 0)
                .getPath());
        sSettings.setGeolocationDatabasePath(getContext().getDir("geolocation", 0)
                .getPath());
        sSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Pages reach the bridge methods as window.mygold.<method>, for example
        // window.mygold.getAuthToken().
        webView.addJavascriptInterface(new JavaScriptInterface(this), "mygold");
        // Every download the page starts is handed to an external ACTION_VIEW intent with the
        // BROWSABLE category, and nothing is downloaded inside the WebView.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                getActivity().startActivity(intent);
            }
        });

        webView.setWebViewClient(new FragmentWebViewClient(this));
        // Only a config with screenSensor set gets the client that can show HTML5 fullscreen
        // video. A missing config falls back to the plain client.
        if (config != null) {
            if (config.screenSensor) {
                webView.setWebChromeClient(new FullscreenChromeClient(this));
            } else {
                webView.setWebChromeClient(new PageChromeClient(this));
            }
        } else {
            webView.setWebChromeClient(new PageChromeClient(this));

        }

        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Does nothing when webView is null (before onCreateView or after onDestroy) or when url is
     * null. initialUrl is updated first, so that refresh, onHiddenChanged and the token host check
     * all follow the new page.
     */
    public void loadUrl(String url) {
        if (webView == null || url == null) {
            return;
        }

        initialUrl = url;

        boolean hasX5 = webView.getX5WebViewExtension() != null;

        // The PDF branch matches ".pdf" anywhere in the URL, including the query string, and only
        // when X5 is available. Without X5 the URL goes to the WebView like any other page.
        if (url.contains(".pdf") && hasX5) {
            statusView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            downloadAndOpenPdf();
        } else {
            loadFinished = false;
            report("webview", "loadUrl", ImmutableMap.of("url", Strings.nullToEmpty(url)));
            // Recorded so that onPageStarted can tell when this requested page itself has started,
            // as opposed to a redirect to another path.
            pendingUri = Uri.parse(url);
            webView.loadUrl(url);
        }
    }

    /**
     * Callback of the page's pending file chooser, stored by onShowFileChooser. onActivityResult
     * answers it once and then sets it back to null.
     */
    public ValueCallback<Uri[]> fileCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED && fileCallback != null) {
            fileCallback.onReceiveValue(new Uri[0]);
            fileCallback = null;
        }

        if ((resultCode == Activity.RESULT_OK) && fileCallback != null && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            List<Uri> uris = new ArrayList<>();
            for (LocalMedia media : selectList) {
                if (media.isCompressed()) {
                    uris.add(Uri.parse("file://" + media.getCompressPath()));
                } else if (media.isCut()) {
                    uris.add(Uri.parse("file://" + media.getCutPath()));
                } else {
                    uris.add(Uri.parse("file://" + media.getPath()));
                }
            }
            // An empty selection still answers the callback, with a zero-length array instead of
            // null.
            Uri[] rs = new Uri[0];
            if (selectList.size() != 0) {
                rs = new Uri[selectList.size()];
                uris.toArray(rs);
            }
            fileCallback.onReceiveValue(rs);
            fileCallback = null;
        }
    }

    /**
     * Binds the views from the X5 layout, wires the back button, applies showProgress, runs
     * initWebView, and loads initialUrl only when one was given.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_x5_web, container, false);
        webView = v.findViewById(R.id.webView);
        progressBar = v.findViewById(R.id.progress);
        backButton = v.findViewById(R.id.back);
        statusView = v.findViewById(R.id.fl_content);
        // Each debounced tap goes back one page and hides the button once no history is left.
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                webView.goBack();
                if (!webView.canGoBack()) {
                    backButton.setVisibility(View.GONE);
                }
            }
        });

        if (showProgress) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        initWebView();
        if (!Strings.isNullOrEmpty(initialUrl)) {
            loadUrl(initialUrl);
        }
        return v;
    }

    /**
     * Stops loading and detaches both clients, so that no callback reaches the fragment during
     * teardown. Setting webView to null turns later loadUrl and lifecycle calls into no-ops. It
     * also stops the PDF reader and clears PictureSelector's cache directory.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView = null;
        }
        if (readerView != null) {
            readerView.onStop();
        }
        PictureFileUtils.deleteAllCacheDirFile(getContext());
        super.onDestroy();
    }

    public interface ProgressListener {
        void onProgress(int progress);
    }

    public interface TitleListener {
        void onTitleReceived(String title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Pauses the WebView when hidden. When shown again, it resumes and reloads initialUrl by
     * calling webView.loadUrl directly, which skips this class's loadUrl: there is no PDF check,
     * no pendingUri and no report on this path.
     */
    @Override
    public void onHiddenChanged(boolean isHidden) {
        if (webView != null) {
            if (isHidden) {
                webView.onPause();
            } else {
                webView.onResume();
                webView.loadUrl(initialUrl);
                restoreSystemBars();
            }
        }
        super.onHiddenChanged(isHidden);
    }

    /**
     * Consumes the back key only when the WebView has history. In every other case it returns
     * false so that the host can handle the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * After a login change, only a visible fragment reloads initialUrl. Hidden ones pick up the
     * change when onHiddenChanged reloads them.
     */
    @Override
    public void onLogin(LoginState loginState) {
        if (webView != null && isVisible()) {
            refresh();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    /**
     * A hidden fragment's WebView stays paused here, because onHiddenChanged resumes it when the
     * fragment is shown.
     */
    @Override
    public void onResume() {
        if (webView != null && !isHidden()) {
            webView.onResume();
        }
        super.onResume();
        restoreSystemBars();
    }

    @Override
    public void onStop() {
        if (webView != null) {
            webView.onPause();
        }
        super.onStop();
    }

    /**
     * Goes through loadUrl, so the PDF check and the pendingUri tracking apply to refreshes too.
     */
    @Override
    public void refresh() {
        loadUrl(initialUrl);
    }

    /**
     * Tracks page starts and finishes for the fragment's navigation flags. It loads http(s) links
     * itself, sends other schemes to external apps, cancels SSL errors, and switches to a bundled
     * offline page when the network is lost.
     */
    public static class FragmentWebViewClient extends WebViewClient {
        public WeakReference<WebViewFragment> fragmentRef;
        /**
         * Last URL this client loaded through shouldOverrideUrlLoading, sent as the Referer on the
         * next such load. For example, intercepting link A loads it with no header, and
         * intercepting link B next sends "Referer: A".
         */
        public String lastReferer;

        public FragmentWebViewClient(WebViewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Injects config.injOnF, reports the finish, and clears history only when
         * clearHistoryPending is set and this page was not reached through an intercepted link.
         * urlOverridden is reset on every finish, so it never carries over to the next page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            WebViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            //网页访问完成，注入js
            if (getConfig(fragment) != null && !Strings.isNullOrEmpty(getConfig(fragment).injOnF)) {
                view.loadUrl(getConfig(fragment).injOnF);
            }
            fragment.report("webview", "pagefinish", ImmutableMap.of("url", Strings.nullToEmpty(url)));

            Logger.d("Webview onPageFinished %s", url);

            if (!isUrlOverridden(fragment) && isClearHistoryPending(fragment)) {
                setClearHistoryPending(fragment, false);
                view.clearHistory();
            }
            setUrlOverridden(fragment, false);
            super.onPageFinished(view, url);
        }

        /**
         * currentUrl is updated before the check. pendingUri is matched on host and path only,
         * ignoring scheme and query. For example, a pending path /a on host H matches a start of
         * H/a?x=1 and clears it, while a redirect to H/b leaves it pending. With no pending URI or
         * a null url, both flags are reset.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            WebViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.report("webview", "pagestart", ImmutableMap.of("url", Strings.nullToEmpty(url)));
            setCurrentUrl(fragment, url);

            if (getPendingUri(fragment) != null && url != null) {
                Uri newUri = Uri.parse(url);
                if (Strings.nullToEmpty(newUri.getPath())
                        .equals(getPendingUri(fragment).getPath())
                        && Strings.nullToEmpty(newUri.getHost())
                        .equals(getPendingUri(fragment).getHost())) {
                    setUrlOverridden(fragment, false);
                    setPendingUri(fragment, null);
                }
            } else {
                setUrlOverridden(fragment, false);
                setPendingUri(fragment, null);
            }
            super.onPageStarted(view, url, favicon);
        }

        /**
         * The request-based overload passes the URL string to the older overload, so both follow
         * the same rule.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return null;
        }

        /**
         * For http(s) links, it marks the navigation as overridden and either opens the link in a
         * new page or loads it here with the last Referer, then returns true because the view
         * already handled it. Other schemes are parsed as intents and started externally. It
         * returns true only when an activity actually starts, and false otherwise so the WebView
         * handles the URL itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            WebViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return false;
            }
            Logger.d("shouldOverrideUrlLoading %s ", url);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                setUrlOverridden(fragment, true);
                if (isOpenInNewPage(fragment)) {
                    Intent intent = new Intent(fragment.getActivity(), WebviewActivityPlus.class);
                    intent.putExtra("url", url);
                    fragment.getActivity().startActivity(intent);
                } else {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    if (!Strings.isNullOrEmpty(lastReferer)) {
                        extraHeaders.put("Referer", lastReferer);
                        view.loadUrl(url, extraHeaders);
                    } else {
                        view.loadUrl(url);
                    }
                    lastReferer = url;
                    if (isShowBackButton(fragment)) {
                        fragment.backButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                Intent intent = null;

                try {
                    if (url.startsWith("android-app://")) {
                        intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                    } else {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    }
                } catch (URISyntaxException ex) {
                    Logger.w("Bad URI " + url + ": " + ex.getMessage());
                    return false;
                }
                if (fragment.getActivity().getPackageManager().resolveActivity(intent, 0) == null) {
                    // no component to handle this intent
                    return false;
                } else {
                    // Adding BROWSABLE limits the match to activities that accept links from a
                    // browser.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);

                    if (!url.startsWith("android-app://")) {
                        intent.setComponent(null);
                    }

                    try {
                        // A request code of -1 asks for no result. startActivityIfNeeded returns
                        // false when this activity itself would be the one to handle the intent.
                        if (fragment.getActivity().startActivityIfNeeded(intent, -1)) {
                            Logger.d("sucess use the intent ");
                            return true;
                        }
                    } catch (ActivityNotFoundException ex) {
                        Logger.d("error message is --> " + ex.getMessage());
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            return true;
        }

        /**
         * Every SSL error cancels the load, so a page with a certificate problem is not shown.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        /**
         * Reports the error on API 23 and above, where getDescription exists. Only the first error
         * while offline switches to the offline page: it saves the current URL for retry (unless
         * that URL is already the offline page), loads the bundled page, sets networkError, and
         * shows a retry dialog. Retry clears the flag and calls loadUrl, which does nothing if
         * retryUrl is still null.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            WebViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            if (Build.VERSION.SDK_INT >= 23) {
                fragment.report("webview", "error", ImmutableMap.of("message", error == null ? "" : error.getDescription().toString()));
            }
            boolean isNetworkAvailable = fragment.isNetworkAvailable();

            if (!isNetworkAvailable && !isNetworkError(fragment)) {
                if (view != null && view.getUrl() != null && !view.getUrl().equals("file:///android_asset/htmls/net_error.html")) {
                    setRetryUrl(fragment, view.getUrl());
                }
                view.loadUrl("file:///android_asset/htmls/net_error.html");
                setNetworkError(fragment, true);
                MessageDialog.show((AppCompatActivity) fragment.getActivity(), "网络异常", "断网了，请检查网络是否正常", "重试").setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog dialog, View v) {
                        setNetworkError(fragment, false);
                        fragment.loadUrl(getRetryUrl(fragment));
                        return false;
                    }
                });
            }

            super.onReceivedError(view, request, error);
        }
    }

    public static File getCacheFile(WebViewFragment fragment) {
        return fragment.cacheFile;
    }

    public static File setCacheFile(WebViewFragment fragment, File cacheFile) {
        fragment.cacheFile = cacheFile;
        return cacheFile;
    }

    /**
     * Adds HTML5 fullscreen video support to PageChromeClient by attaching the page's custom view
     * to the activity's decor view. It saves the system UI flags and orientation so that they can
     * be put back afterwards.
     */
    public static class FullscreenChromeClient extends PageChromeClient {
        public int savedSystemUiVisibility;
        public int savedOrientation;

        public View customView;
        public IX5WebChromeClient.CustomViewCallback customViewCallback;

        public FullscreenChromeClient(WebViewFragment fragment) {
            super(fragment);
        }

        /**
         * Removes the custom view, restores the saved UI flags and orientation, tells the WebView
         * the view is hidden, and shows the content view again. The final call then forces
         * portrait, replacing the orientation that was just restored.
         */
        @Override
        public void onHideCustomView() {
            WebViewFragment fragmet = fragmentRef.get();
            if (fragmet == null) {
                return;
            }
            Activity activity = (Activity) fragmet.getContext();
            FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
            rootView.removeView(customView);
            customView = null;
            activity.getWindow().getDecorView().setSystemUiVisibility(savedSystemUiVisibility);
            activity.setRequestedOrientation(savedOrientation);
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;

            activity.findViewById(com.kwad.sdk.R.id.content).setVisibility(View.VISIBLE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        /**
         * A second show request while one view is up hides the current one and ignores the new
         * one. Otherwise it saves the UI state, fills the decor view with the custom view, enters
         * immersive fullscreen, hides the content view, and unlocks orientation so that the video
         * can rotate.
         */
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            WebViewFragment fragmet = fragmentRef.get();
            if (fragmet == null) {
                return;
            }
            if (customView != null) {
                onHideCustomView();
                return;
            }

            customView = view;
            Activity activity = (Activity) fragmet.getContext();

            savedSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            savedOrientation = activity.getRequestedOrientation();

            this.customViewCallback = customViewCallback;
            FrameLayout rootView = (FrameLayout) activity.getWindow().getDecorView();
            rootView.addView(customView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            activity.findViewById(com.kwad.sdk.R.id.content).setVisibility(View.INVISIBLE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Default chrome client. It logs console messages, drives the progress bar, injects configured
     * scripts at 100% progress and on title, forwards titles and progress to the listeners, and
     * routes file choosers to PictureSelector.
     */
    public static class PageChromeClient extends WebChromeClient {
        public WeakReference<WebViewFragment> fragmentRef;

        public PageChromeClient(WebViewFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.d("Webview onConsoleMessage %s", consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }

        /**
         * The bar is updated only when showProgress is set, but at 100 it is hidden in any case.
         * INVISIBLE keeps its layout space, so the page does not shift. At 100 it also records the
         * final URL, injects injOnP and reports. The listener receives every value, 100 included.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            WebViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (fragment.progressBar != null && isShowProgress(fragment)) {
                fragment.progressBar.setProgress(newProgress);
                if (fragment.progressBar.getVisibility() != View.VISIBLE) {
                    fragment.progressBar.setVisibility(View.VISIBLE);
                }
            }
            if (newProgress == 100) {
                setCurrentUrl(fragment, view.getUrl());
                if (fragment.progressBar != null) {
                    fragment.progressBar.setVisibility(View.INVISIBLE);
                }
                //网页加载百分百后，注入js
                if (getConfig(fragment) != null && !Strings.isNullOrEmpty(getConfig(fragment).injOnP)) {
                    view.loadUrl(getConfig(fragment).injOnP);
                }
                Logger.d("Webview onProgressChanged100 %s,%d", view.getUrl(), newProgress);
                fragment.report("webview", "onProgressChanged100", ImmutableMap.of("url", Strings.nullToEmpty(view.getUrl())));
            }
            if (getProgressListener(fragment) != null) {
                getProgressListener(fragment).onProgress(newProgress);
            }
        }

        /**
         * A title of exactly seven dots is dropped before reporting, script injection and the
         * title listener. Every other title, including an empty one, passes through.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            WebViewFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (Strings.nullToEmpty(title).equals(".......")) {
                return;
            }
            fragment.report("webview", "onReceivedTitle", ImmutableMap.of("title", Strings.nullToEmpty(title)));

            Logger.d("onReceivedTitle %s ", title);
            //网页标题加载完成，注入js
            if (getConfig(fragment) != null && !Strings.isNullOrEmpty(getConfig(fragment).injOnT)) {
                view.loadUrl(getConfig(fragment).injOnT);
            }

            if (getTitleListener(fragment) != null) {
                getTitleListener(fragment).onTitleReceived(title);
            }
        }


        /**
         * Stores the page's callback, then opens PictureSelector for 1 to 9 images with cropping
         * and compression. fileChooserParams is not used, so the page's accepted types do not
         * change the picker. Returning true means the app promises to answer the callback, which
         * onActivityResult does under CHOOSE_REQUEST.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            WebViewFragment fragmet = fragmentRef.get();
            if (fragmet == null) {
                return false;
            }
            setFileCallback(fragmet, filePathCallback);
            PictureSelector.create(fragmet)
                    .openGallery(PictureMimeType.ofImage())
                    .imageEngine(ImageEngineFactory.create())
                    .enableCrop(true)// 是否裁剪 true or false
                    .maxSelectNum(9)// 最大图片选择数量 int
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                    .previewImage(true)// 是否可预览图片 true or false
                    .isCamera(true)// 是否显示拍照按钮 true or false
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .sizeMultiplier(0.5f)//压缩比例
                    .enableCrop(true)//裁切
                    .compress(true)//压缩
                    .cropCompressQuality(90)// 裁剪压缩质量 int
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .synOrAsy(true)//同步true或异步false 压缩
                    .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code

            return true;
        }
    }

    /**
     * This and the static helpers below give the client classes read and write access to the
     * fragment's shared state. Each setter returns the value it stored.
     */
    public static ValueCallback<Uri[]> setFileCallback(WebViewFragment fragmet, ValueCallback<Uri[]> filePathCallback) {
        fragmet.fileCallback = filePathCallback;
        return filePathCallback;
    }

    public static TitleListener getTitleListener(WebViewFragment fragmet) {
        return fragmet.titleListener;
    }

    public static ProgressListener getProgressListener(WebViewFragment fragmet) {
        return fragmet.progressListener;
    }

    public static Uri getPendingUri(WebViewFragment fragmet) {
        return fragmet.pendingUri;
    }

    public static String setCurrentUrl(WebViewFragment fragmet, String url) {
        fragmet.currentUrl = url;
        return url;
    }

    public static boolean isNetworkError(WebViewFragment fragmet) {
        return fragmet.networkError;
    }

    public static String getRetryUrl(WebViewFragment fragmet) {
        return fragmet.retryUrl;
    }

    public static String setRetryUrl(WebViewFragment fragmet, String url) {
        fragmet.retryUrl = url;
        return url;
    }

    public static boolean setNetworkError(WebViewFragment fragmet, boolean flag) {
        fragmet.networkError = flag;
        return flag;
    }

    public static boolean isClearHistoryPending(WebViewFragment fragmet) {
        return fragmet.clearHistoryPending;
    }

    public static boolean setClearHistoryPending(WebViewFragment fragmet, boolean clearHistoryPending) {
        return fragmet.clearHistoryPending = clearHistoryPending;
    }

    public static boolean isUrlOverridden(WebViewFragment fragmet) {
        return fragmet.urlOverridden;
    }

    public static boolean setUrlOverridden(WebViewFragment fragmet, boolean urlOverridden) {
        fragmet.urlOverridden = urlOverridden;
        return urlOverridden;
    }

    public static Uri setPendingUri(WebViewFragment fragmet, Uri pendingUri) {
        fragmet.pendingUri = pendingUri;
        return pendingUri;
    }

    public static boolean isOpenInNewPage(WebViewFragment fragmet) {
        return fragmet.openInNewPage;
    }

    public static boolean isShowBackButton(WebViewFragment fragmet) {
        return fragmet.showBackButton;
    }

    public static boolean isShowProgress(WebViewFragment fragmet) {
        return fragmet.showProgress;
    }

    public static AppServerBackend.Config.Item getConfig(WebViewFragment fragmet) {
        return fragmet.config;
    }

}
