/*
 * Builds a titled page, then a frame with a generated id, and puts a WebViewFragment in it through
 * a fragment transaction. The fragment reports page titles, which replace the title only when no
 * extra title was given. titledPage is shared with PrivacyWebActivity. Its back arrow calls
 * onBackPressed, so it goes through the same history check as the system back button.
 */
package com.obbevel.mygold;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A web page of the app (extra "url") in a WebViewFragment, with its bridge to the app, under a
 * title bar. The title is the extra "title" when given, else the page's own title. Back goes back
 * in the page's history first.
 */
public class WebviewActivityPlus extends BaseActivity {
    private WebViewFragment webFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        TextView title = titledPage(this, root);

        FrameLayout container = new FrameLayout(this);
        // replace() needs the container's id to find where to place the fragment.
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        String fixedTitle = getIntent().getStringExtra("title");
        title.setText(fixedTitle == null ? "" : fixedTitle);

        webFragment = new WebViewFragment(getIntent().getStringExtra("url"), false);
        // The listener is set before the transaction is committed, so it is in place before the
        // fragment starts.
        webFragment.setTitleListener(pageTitle -> {
            if (TextUtils.isEmpty(fixedTitle) && pageTitle != null) {
                title.setText(pageTitle);
            }
        });
        // commit runs later, not at once, so the fragment's webView may still be null for a while;
        // onBackPressed checks for that.
        getSupportFragmentManager().beginTransaction().replace(container.getId(), webFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // History is used only once both the fragment and its WebView exist; otherwise the
        // activity handles back as usual.
        if (webFragment != null && webFragment.webView != null && webFragment.webView.canGoBack()) {
            webFragment.webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Makes root a white page under a title bar with a back button, as both web screens show, and returns the title
     * view; the caller adds the page's content below.
     */
    static TextView titledPage(Activity activity, LinearLayout root) {
        float density = activity.getResources().getDisplayMetrics().density;

        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        // The bar is 48 dp high, for example 144 px at density 3.
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        TextView back = new TextView(activity);
        back.setText("‹");
        back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        back.setTextColor(Color.BLACK);
        back.setGravity(Gravity.CENTER);
        // Calls the activity's onBackPressed rather than finish, so each screen's web history is
        // walked first.
        back.setOnClickListener(v -> activity.onBackPressed());
        titleBar.addView(back, new LinearLayout.LayoutParams((int) (48 * density), ViewGroup.LayoutParams.MATCH_PARENT));

        TextView title = new TextView(activity);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(Color.BLACK);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the title the rest of the bar; a long title stays on one
        // line and ends in an ellipsis.
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        return title;
    }
}
