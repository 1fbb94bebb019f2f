/*
 * Shows a chat image full screen with a comments panel, using the base preview activity's viewer
 * and layout. onCreate sets up the status bar, then reads the room identifiers and optional JSON
 * room info from the launching Intent and hands them to the CommentsView. The nested
 * MyRelativeLayout, used as a layout root, clamps its measured size to the screen for the current
 * orientation. After each measure it posts a resize that shows the comments panel and sizes the
 * media container when the view is taller than wide. It hides the panel when the view is not.
 */
package com.obbevel.mygold.chat;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureExternalPreviewActivity;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import app.util2.ScreenUtils;
import app.util2.StatusBarConfig;
import app.util2.StatusBarUtils;
import com.google.common.base.Strings;
import com.orhanobut.logger.Logger;

public class ChatImagePreviewActivity extends PictureExternalPreviewActivity {

    /**
     * Passes the touch on unchanged and only logs whether the base class consumed it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean res = super.dispatchTouchEvent(ev);
        Logger.d("dispatchTouchEvent " + res);
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The status bar settings are applied before super.onCreate so the window flags are in
        // place before the base activity builds its content.
        StatusBarConfig statusBarConfig = new StatusBarConfig.Builder().build();
        if (statusBarConfig.enabled) {
            StatusBarUtils.setTranslucent(this);
            StatusBarUtils.setLightMode(this, statusBarConfig.lightMode);
            if (statusBarConfig.transparent) {
                StatusBarUtils.setTransparent(this, true);
                StatusBarUtils.setStatusBarColor(this, statusBarConfig.color);
            } else if (statusBarConfig.colorOnly) {
                StatusBarUtils.setColorOnly(this, statusBarConfig.color);
            }
            // Only API levels 19 to 22 get FLAG_TRANSLUCENT_STATUS; from API 23 on this flag is
            // not added here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        }

        // The base class inflates the layout from getResourceId here, so commentsView is found
        // only after this call.
        super.onCreate(savedInstanceState);
        StatusBarUtils.apply(this);
        // Dark status bar icons are switched off after apply, whatever lightMode the config set
        // earlier.
        StatusBarUtils.setLightMode(this, false);
        CommentsView commentsView = findViewById(R.id.commentsView);
        commentsView.setAlwaysShowTitle(true);

        String roomType = getIntent().getStringExtra("roomType");
        String roomId = getIntent().getStringExtra("roomId");
        // A missing msgId extra becomes 0 and is then sent on as the string "0".
        int msgId = getIntent().getIntExtra("msgId", 0);
        String msgUid = getIntent().getStringExtra("msgUid");
        String roomInfo = getIntent().getStringExtra("roomInfo");
        ChatsServiceBackend.GetInfoRes data = null;
        // When Strings.isNullOrEmpty(roomInfo) is true, data stays null and init receives null room info.
        if (!Strings.isNullOrEmpty(roomInfo)) {
            data = new Gson().fromJson(roomInfo, ChatsServiceBackend.GetInfoRes.class);
        }
        // roomType and roomId may be null when the extras are absent; they are passed through as
        // is.
        commentsView.setRoomInfo(roomType, roomId, msgId + "", data);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Adds nothing to the base handling; it returns the base result.
        boolean res = super.onTouchEvent(event);
        return res;
    }
    @Override
    public int getResourceId() {
        // The base preview activity inflates this layout, and it must contain a view with id
        // commentsView.
        return R.layout.activity_chat_image_preview;
    }


    public static class MyRelativeLayout extends RelativeLayout {

        /**
         * Found lazily on the first measure, since children are not attached yet when the
         * constructors run.
         */
        public CommentsView commentsView;
        public MyRelativeLayout(Context context) {
            super(context);
        }

        public MyRelativeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void onMeasure(int widthSpec, int heightSpec) {
            if (commentsView == null) {
                commentsView = findViewById(R.id.commentsView);
            }

            // getDefaultSize yields the spec's size in every mode here, because the size passed in
            // is that same spec size.
            int w = getDefaultSize(MeasureSpec.getSize(widthSpec), widthSpec);
            int h = getDefaultSize(MeasureSpec.getSize(heightSpec), heightSpec);

            Configuration configuration = getResources().getConfiguration();
            int screenW = ScreenUtils.getScreenWidth(getContext());
            int screenH = ScreenUtils.getScreenHeight(getContext());
            // Portrait caps height at the longer screen side and width at the shorter one;
            // landscape does the reverse. For a 1080x2340 screen in portrait, a 1200x2500 spec
            // becomes w=1080, h=2340. Other orientation values leave w and h unclamped.
            switch (configuration.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (h > Math.max(screenW, screenH)) {
                    h = Math.max(screenW, screenH);
                }
                if (w > Math.min(screenW, screenH)) {
                    w = Math.min(screenW, screenH);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (w > Math.max(screenW, screenH)) {
                    w = Math.max(screenW, screenH);
                }
                if (h > Math.min(screenW, screenH)) {
                    h = Math.min(screenW, screenH);
                }
                break;
            }


            // The original specs go to super, so the clamped w and h only drive the resize below,
            // not this view's own measured size.
            super.onMeasure(widthSpec, heightSpec);
            if (commentsView == null) return;
            // A zero dimension would make the portrait test and the content height meaningless, so
            // no resize is posted.
            if (w == 0 || h == 0) return;

            int finalW = w;
            int finalH = h;

            // Posting moves the resize out of the measure pass, because it changes visibility and
            // layout params and may call requestLayout.
            postDelayed(() -> {
                delayResizeVideoView(finalW, finalH);
            }, 0);

        }

        private void delayResizeVideoView(int w, int h) {
            resizeVideoView(w, h);
        }

        public void resizeVideoView(int w, int h) {
            Logger.d("resizeVideoView " + w + "," + h);
            // The media container is looked up by the id container from a library's R class, so
            // the layout must contain a view with that id.
            View videoContainer = findViewById(com.sigmob.sdk.R.id.container);

            // Taller than wide counts as portrait here; equal sides take the else branch and hide
            // the panel.
            if (h > w) {
                if (commentsView.getVisibility() != View.VISIBLE) {
                    commentsView.setVisibility(View.VISIBLE);
                }

                int containerW = videoContainer.getLayoutParams().width;
                int containerH = videoContainer.getLayoutParams().height;
                // The container keeps only the height CommentsView computes for these bounds,
                // leaving the rest to the panel.
                int nh = commentsView.computeContentHeight(w, h);
                // Calling requestLayout only when the height changes stops the loop of measure,
                // post, resize and measure once the height has settled.
                if (containerH != nh) {
                    videoContainer.getLayoutParams().height = nh;
                    videoContainer.requestLayout();
                }
            } else {
                // The container height is set to the full height without requestLayout; the layout
                // pass caused by hiding the panel picks it up.
                videoContainer.getLayoutParams().height = h;
                commentsView.setVisibility(View.GONE);
            }
        }
    }

}
