/*
 * Deep-link entry point. onCreate reads the data URI of the launching intent, passes its string to
 * handleUri, and finishes straight away. handleUri posts a BuyEvent with the link's action query
 * parameter only when the path query parameter equals "buy"; an empty URI or any other path does
 * nothing.
 */
package com.obbevel.mygold.buy;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.util2.Logger;
import org.greenrobot.eventbus.EventBus;


public class DepthLinkActivity extends Activity {
    public final void handleUri(String uriString) {
        Logger.info("xxq", "handle: uriString = " + uriString);
        if (TextUtils.isEmpty(uriString)) {
            return;
        }
        // A query of path=buy&action=open posts BuyEvent("open"). Without an action parameter, the
        // event carries null.
        Uri uri = Uri.parse(uriString);
        if (uri != null) {
            String page = uri.getQueryParameter("path");
            String action = uri.getQueryParameter("action");
            Logger.info("xxq", "handle: page = " + page + " action = " + action);
            if (TextUtils.equals(page, "buy")) {
                EventBus.getDefault().post(new BuyEvent(action));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("xxq", "onCreate: 吊起 DepthLinkActivity 当前包名 = " + getPackageName());
        Uri data = null;
        String uriString = null;

        if (getIntent() != null) {
            data = getIntent().getData();
            if (data != null) {
                uriString = data.toString();
            }
        }
        handleUri(uriString);
        // finish runs even when nothing was posted, so this activity never stays open.
        finish();
    }
}
