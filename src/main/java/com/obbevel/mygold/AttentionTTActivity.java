/*
 * Hosts a DPSdk user-profile widget that shows either the followed-accounts page or the
 * favorite-videos page, chosen by the "type" intent extra, inside R.id.fl_content. onCreate
 * (through setupPage), onResume and onInited all call createWidget. The widget field makes
 * repeated calls harmless: the first call that finds AdManager ready and a known type builds the
 * widget and swaps its fragment in, and every later call returns at once.
 */
package com.obbevel.mygold;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetUserProfileParam;
import com.bytedance.sdk.dp.IDPWidget;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.databinding.ActivityAttentionTtBinding;

import app.event.UserProfile;
import app.util2.AdManager;
import app.util2.Logger;
import app.util2.ViewClickHelper;
import app.util2.ViewClickable;
import app.util2.StatusBarUtils;
import app.util2.ViewUtils;

import java.util.List;
import java.util.Map;

public class AttentionTTActivity extends BaseActivity implements ViewClickable {
    public ActivityAttentionTtBinding binding;

    public boolean initialized = false;

    public Fragment fragment;
    public IDPWidget widget;

    public String pageType = "";
    public List<Map<String,Object>> videolist;

    /**
     * Returns with nothing done if a widget already exists, if AdManager is not ready yet, or if
     * type is neither "follow" nor "favorite", so it can be retried until it succeeds. type must
     * not be null, because switching on a null String throws.
     */
    public final void createWidget(String type) {
        if (widget != null) {
            return;
        }

        if (!AdManager.getInstance().isReady()) {
            return;
        }

        // This local pageType hides the String field of the same name, which this method never
        // reads or sets.
        DPWidgetUserProfileParam.PageType pageType = null;
        switch (type) {
            case "follow":
                pageType = DPWidgetUserProfileParam.PageType.USER_FOCUS_PAGE;
                break;
            case "favorite":
                pageType = DPWidgetUserProfileParam.PageType.USER_FAVORITE_VIDEO_PAGE;
                break;
            default:
                break;
        }
        if (pageType == null) {
            return;
        }
        widget = DPSdk.factory().create(DPWidgetUserProfileParam.get()
                .pageType(pageType)
        );
        showWidgetFragment();
    }

    public final void setupPage(String type) {
        ViewUtils.fitStatusBar(binding.topBar);
        viewClick(binding.imgBack);

        createWidget(type);
    }
    /**
     * commitAllowingStateLoss lets the replace go through even after the activity's state has been
     * saved, where a plain commit() would throw.
     */
    public final void showWidgetFragment() {
        if (widget == null) {
            return;
        }
        fragment = widget.getFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, fragment)
                .commitAllowingStateLoss();
    }
    @Override
    public void viewClick(View... views) {
        ViewClickHelper.bind(this, views);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            report("imgBack", "click", null);
            finish();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAttentionTtBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Intent intent = getIntent();

        // getExtras() must be non-null here. The title is only set when the extra is non-empty, so
        // the layout's own text stays otherwise.
        if (!TextUtils.isEmpty(intent.getExtras().getString("title"))) {
            binding.tvTitle.setText(intent.getExtras().getString("title"));
        }

        StatusBarUtils.setLightMode(this, false);
        setupPage(intent.getExtras().getString("type"));
    }
    @Override
    public void onResume() {
        super.onResume();
        // Retries widget creation in case AdManager was not ready when onCreate ran.
        createWidget(getIntent().getExtras().getString("type"));
        if (fragment != null) {
            Logger.info("xxq", "onResume: ");
        }
    }
    @Override
    public void onInited(UserProfile message) {
        super.onInited(message);
        // Another retry point; it does nothing once the widget exists.
        createWidget(getIntent().getExtras().getString("type"));
    }
}
