package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.event.ValueHolder;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.mygold.service.AppServer;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** A web page of the app (VH:web → WebviewActivityPlus with WebViewFragment) and its JS bridge `mygold`. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void aWebPageLoadsItsUrlAndTheBridgeHandsItsOwnSiteTheTokenOnlyAfterLogin() {
        AppRun.quietBus();
        AppRun.consented();
        MainActivityV2 main = AppRun.main();
        String url = "http://127.0.0.1:1/lucky.html";
        EventBus.getDefault().postSticky(new ValueHolder("web", url, "幸运转盘"));
        AppRun.settle(300);
        Intent next = AppRun.started(main, WebviewActivityPlus.class);
        WebviewActivityPlus page = AppRun.launch(WebviewActivityPlus.class, next);
        WebViewFragment web = (WebViewFragment) page.getSupportFragmentManager().getFragments().get(0);
        android.webkit.WebView view = (android.webkit.WebView) web.webView.getChildAt(0);
        ShadowWebView inner = shadowOf(view);
        assertEquals(url, inner.getLastLoadedUrl());

        WebViewFragment.JavaScriptInterface bridge = (WebViewFragment.JavaScriptInterface) inner.getJavascriptInterface("mygold");
        inner.getWebViewClient().onPageStarted(view, url, null);
        assertEquals("", bridge.getAuthToken()); // not logged in: a login prompt, no token
        AppRun.login(page);
        assertEquals(AppServer.getToken(), bridge.getAuthToken());
        assertEquals(false, AppServer.getToken().isEmpty());

        // A link on the page leads to another site: that page gets no token.
        inner.getWebViewClient().onPageStarted(view, "http://127.0.0.2:1/other.html", null);
        assertEquals("", bridge.getAuthToken());
    }
}
