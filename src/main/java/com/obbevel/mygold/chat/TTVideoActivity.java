/*
 * Hosts a video feed widget created through AdManager and turns its playback and ad callbacks into
 * EventBus events and analytics reports. onCreate checks that AdManager is ready, then
 * loadDrawWidget builds the widget with two listeners and attachWidgetFragment puts its fragment
 * into the container; onDestroy releases it. Feed batches are buffered in videolist. onDPVideoPlay
 * searches that list by group_id to track the current item in currentGroupId and currentDuration.
 * Video play, pause and resume post Record, Tag and Title events, while most ad callbacks forward
 * their data maps to report.
 */
package com.obbevel.mygold.chat;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPAdListener;
import com.bytedance.sdk.dp.IDPDrawListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.sigmob.sdk.R;
import com.obbevel.mygold.BaseActivity;

import app.event.Record;
import app.event.Tag;
import app.event.Title;
import app.util2.AdManager;
import app.util2.StatusBarUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TTVideoActivity extends BaseActivity {

    public IDPWidget drawWidget;

    /**
     * Filled by onDPRequestSuccess and null until the first batch arrives.
     */
    public List<Map<String, Object>> videolist;
    public String currentGroupId;
    /**
     * Holds the matched item's video_duration as given, without the multiplication by 1000 used in
     * reports.
     */
    public int currentDuration;

    /**
     * Builds a new string-valued map for report. A null map gives an empty map, entries with null
     * values are dropped and the rest use toString, so {a=1, b=null} becomes {a="1"}.
     */
    public static Map<String, String> convertToStringMap(Map<String, Object> map) {
        Map<String, String> newMap = new HashMap<>();

        if (map != null) {
            Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                if (entry.getValue() != null) {
                    newMap.put(entry.getKey(), entry.getValue().toString());
                }
            }
        }

        return newMap;
    }

    public final void loadDrawWidget() {
        // Repeated calls do nothing once a widget exists, and nothing is created while AdManager
        // is not ready.
        if (drawWidget != null) {
            return;
        }
        if (!AdManager.getInstance().isReady()) {
            return;
        }
        IDPDrawListener drawListener = new IDPDrawListener() {
            @Override
            public void onDPRequestStart(@Nullable Map<String, Object> extraInfo) {
            }

            @Override
            public void onDPRequestSuccess(List<Map<String, Object>> dataList) {
                if (dataList == null) {
                    return;
                }
                if (videolist == null) {
                    videolist = new LinkedList<>();
                }
                // One oldest entry is removed before the whole batch is appended, so 100 entries
                // plus a batch of 8 leaves 107.
                if (videolist.size() >= 100) {
                    videolist.remove(0);
                }
                videolist.addAll(dataList);
            }

            @Override
            public void onDPRequestFail(int code, String msg, @Nullable Map<String, Object> extraInfo) {
            }

            @Override
            public void onDPVideoPlay(
                    Map<String, Object> videoInfo
            ) {
                // A missing or non-numeric duration leaves 0.
                Object durationStr = videoInfo.get("video_duration");
                int duration = 0;
                if (durationStr != null) {
                    try {
                        duration = Integer.parseInt(durationStr.toString());
                    } catch (Exception e) {

                    }
                }
                try {
                    String id = videoInfo.get("group_id").toString();
                    // This Record is posted before the list search, so it goes out even if the
                    // search throws; its time is the parsed duration times 1000.
                    EventBus.getDefault().post(new Record("", "video", new Gson().toJson(videoInfo), id, duration * 1000));

                    boolean found = false;
                    int duration2 = 0;
                    // Before any batch arrives, videolist is null and this loop throws into the
                    // catch below, which skips the second Record and the report; a list item
                    // without group_id does the same.
                    for (int i = 0; i < videolist.size(); i++) {
                        Map<String, Object> map = videolist.get(i);
                        String id2 = map.get("group_id").toString();
                        if (id2.equals(id)) {
                            Object duration2Str = videolist.get(i).get("video_duration");
                            duration2 = Integer.valueOf(duration2Str.toString());
                            // A repeat of the current item matches but leaves found false, so it
                            // posts the second Record just as an id missing from the list does.
                            if (!id2.equals(currentGroupId)) {
                                currentGroupId = id2;
                                currentDuration = duration2;
                                found = true;
                            }
                            break;
                        }
                    }

                    if (!found) {

                        String id3 = videoInfo.get("group_id").toString();
                        // The fallback Record carries this class name and a fixed 20 * 1000
                        // instead of the item's duration.
                        EventBus.getDefault().post(new Record(getClass().getName(), "ttvideo", new Gson().toJson(videoInfo), id3, 20 * 1000));
                    }

                    // duration2 stays 0 when no list item matched, so the reported duration is
                    // then "0".
                    report("view", "video", ImmutableMap.of("key", Strings.nullToEmpty(id), "src", Strings.nullToEmpty(id), "rid", Strings.nullToEmpty(""), "pos", "0", "duration", Long.toString(duration2 * 1000)));
                } catch (Exception e) {

                }
            }


            @Override
            public void onDPVideoCompletion(
                    Map<String, Object> videoInfo
            ) {
            }

            @Override
            public void onDPVideoPause(Map<String, Object> videoInfo) {
                // Posts two Tag events in order: the info map as JSON, then the bare group_id.
                EventBus.getDefault().post(new Tag(new Gson().toJson(videoInfo)));
                Object id = videoInfo.get("group_id");
                EventBus.getDefault().post(new Tag(id.toString()));
            }

            @Override
            public void onDPVideoContinue(Map<String, Object> videoInfo) {
                Object id = videoInfo.get("group_id");
                // Resume posts only the group_id as a Title.
                EventBus.getDefault().post(new Title(id.toString()));
            }

            @Override
            public void onDPVideoOver(Map<String, Object> videoInfo) {
                try {
                    String id = videoInfo.get("group_id").toString();
                    int duration = Integer.valueOf(videoInfo.get("duration").toString());
                    int percent = Integer.valueOf(videoInfo.get("percent").toString());
                    // The position is the given percentage of the duration, so 30 and 40 give 12.
                    // Any missing or non-numeric field makes the catch skip the report.
                    int pos = duration * percent / 100;
                    report("stopplay", "video", ImmutableMap.of("key", Strings.nullToEmpty(id), "src", Strings.nullToEmpty(id), "rid", Strings.nullToEmpty(""), "pos", Long.toString(pos), "duration", Long.toString(duration)));
                } catch (Exception e) {

                }
            }

            @Override
            public void onDPPageChange(int position) {
            }

            @Override
            public void onDPRefreshFinish() {
            }

            @Override
            public void onDPClickAvatar(Map<String, Object> data) {
            }

            @Override
            public void onDPClickLike(
                    boolean isLike,
                    Map<String, Object> data
            ) {
            }

            @Override
            public void onDPClickComment(Map<String, Object> data) {
            }

            @Override
            public void onDPClickAuthorName(Map<String, Object> data) {
            }

            @Override
            public void onDPClose() {
            }

            @Override
            public void onDPReportResult(boolean isSuccess) {
            }

            @Override
            public void onDPReportResult(
                    boolean isSuccess,
                    Map<String, Object> data
            ) {
            }
        };

        // 监听 广告相关的回调
        IDPAdListener adListener = new IDPAdListener() {
                                       @Override
                                       public void onDPAdPlayStart(Map<String, Object> map) {
                                           // total_duration goes into the Record unscaled, unlike
                                           // the video path.
                                           Object durationStr = map.get("total_duration");
                                           int duration = 0;
                                           if (durationStr != null) {
                                               try {
                                                   duration = Integer.parseInt(durationStr.toString());
                                               } catch (Exception e) {

                                               }
                                           }
                                           try {
                                               String id = map.get("ad_id").toString();
                                               EventBus.getDefault().post(new Record("", "drawAd", new Gson().toJson(map), id, duration));
                                               // The reported duration is a fixed 60 * 1000
                                               // whatever the ad's own duration.
                                               report("view", "ttad", ImmutableMap.of("key", Strings.nullToEmpty(id), "src", Strings.nullToEmpty(id), "rid", Strings.nullToEmpty(""), "pos", "0", "duration", Long.toString(60 * 1000)));
                                           } catch (Exception e) {

                                           }
                                       }

                                       @Override
                                       public void onDPAdPlayPause(Map<String, Object> videoInfo) {
                                           EventBus.getDefault().post(new Tag(new Gson().toJson(videoInfo)));
                                       }

                                       @Override
                                       public void onDPAdPlayContinue(Map<String, Object> videoInfo) {
                                           // Ad resume posts the whole map as JSON, while video
                                           // resume posts only the group_id.
                                           EventBus.getDefault().post(new Title(new Gson().toJson(videoInfo)));
                                       }

                                       @Override
                                       public void onDPAdRequest(Map<String, Object> mapRequest) {
                                           // This and the following ad callbacks pass their own
                                           // event name as the first report argument and the map
                                           // flattened by convertToStringMap.
                                           report("onDPAdRequest", "ttad", convertToStringMap(mapRequest));
                                       }

                                       @Override
                                       public void onDPAdRequestSuccess(Map<String, Object> map) {
                                           report("onDPAdRequestSuccess", "ttad", convertToStringMap(map));
                                       }

                                       @Override
                                       public void onDPAdRequestFail(int i, String s, Map<String, Object> map) {
                                           report("onDPAdRequestFail", "ttad", convertToStringMap(map));
                                       }

                                       @Override
                                       public void onDPAdShow(Map<String, Object> map) {
                                           report("onDPAdShow", "ttad", convertToStringMap(map));
                                       }

                                       @Override
                                       public void onDPAdFillFail(Map<String, Object> map) {
                                           report("onDPAdFillFail", "ttad", convertToStringMap(map));
                                       }

                                       @Override
                                       public void onDPAdClicked(Map<String, Object> map) {
                                           report("onDPAdClicked", "ttad", convertToStringMap(map));
                                       }

                                       @Override
                                       public void onDPAdPlayComplete(Map<String, Object> map) {
                                           report("onDPAdPlayComplete", "ttad", convertToStringMap(map));
                                       }
                                   }
                ;

        // Both listeners are registered on the widget here. It is kept in drawWidget so the guard
        // above, attachWidgetFragment and onDestroy can all reach it.
        drawWidget = AdManager.getInstance().createDraw(DPWidgetDrawParams.obtain().hideClose(true, null)
                .showGuide(false)
                .titleTopMargin(36)
                .listener(drawListener)
                .adListener(adListener));

        // Runs only after both guards have passed and the widget exists.
        attachWidgetFragment();
    }

    public boolean m_bFlag = false;

    /**
     * Replaces whatever fragment fills the container. commitAllowingStateLoss lets the commit go
     * through after the activity's state has been saved instead of throwing.
     */
    public final void attachWidgetFragment() {

        if (drawWidget == null) {
            return;
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, drawWidget.getFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so it is already true while the base class runs its onCreate.
        customWindowSetup = true;
        if (savedInstanceState != null) {
            // Clearing the bundle means super.onCreate restores no saved fragments, so a recreated
            // screen gets a newly built widget fragment.
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        setContentView(com.obbevel.jinmiao.R.layout.activity_ttvideo);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        StatusBarUtils.setLightMode(this, false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // When AdManager is not ready, the screen closes right after its window setup, before the
        // widget or the back button are wired.
        if (!AdManager.getInstance().isReady()) {
            finish();
            return;
        }
        loadDrawWidget();

        findViewById(com.obbevel.jinmiao.R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTVideoActivity.this.finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the widget and clears the field, so a later loadDrawWidget or
        // attachWidgetFragment sees no widget.
        if (drawWidget != null) {
            drawWidget.destroy();
            drawWidget = null;
        }
    }

}
