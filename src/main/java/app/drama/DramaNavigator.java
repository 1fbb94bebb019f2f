/*
 * Opens the right player screen for a drama item and keeps each drama's last watched position. The
 * position store is a static HashMap that loadProgressHistory fills once per process from a JSON
 * string in multi-process MMKV. getProgress and saveProgress both load it first; saveProgress
 * writes the whole map back only when a value is new or has changed. openDramaFrom picks the
 * activity from drama.src and starts playback no earlier than the saved position. reportTubeLog
 * forwards a channel log to the loader's tube page when there is one.
 */
package app.drama;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.kwad.sdk.api.tube.KSTubeChannelData;
import com.kwad.sdk.api.tube.log.KSTubeLog;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.drama.KsDramaPlayerActivity;
import com.obbevel.mygold.drama.TTDramaPlayerActivity;
import com.obbevel.mygold.drama.rongliang.RongLiangDramaPlayerActivity;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;

public class DramaNavigator {
    /**
     * Keys are src + "_" + id, for example "ks_123". The map stays null until loadProgressHistory
     * runs, which then always leaves a map in place.
     */
    public static HashMap<String, Integer> progressMap;

    /**
     * Does nothing without a loader or tube page. drama.id must be a decimal number, or
     * Long.parseLong throws NumberFormatException.
     */
    public static void reportTubeLog(DramaDetailLoader loader, DramaItem drama, int type) {
        if (loader != null && loader.getTubePage() != null) {
            loader.getTubePage().reportKSTubeLog(KSTubeLog.obtain()
                    .setTubePageType(type)
                    .setKsTubeChannelData(KSTubeChannelData.obtain()
                            .setTubeId(Long.parseLong(drama.id))
                            .setTubeName(drama.title)
                            .setAuthorName(drama.scriptAuthor)
                            .setAuthorId(drama.scriptAuthorId)));
        }
    }

    public static void openDrama(Context context, DramaItem drama, int pos) {
        openDramaFrom(context,drama,pos,"");
    }

    /**
     * A src other than "tt", "ks" or "api" leaves intent null, so no activity starts, though the
     * saved progress is still read. The start position is the larger of pos and the saved
     * progress, with "api" getting one extra: pos 1 and saved 4 give 5 for "api" and 4 for "tt";
     * pos 6 and saved 4 give 6.
     */
    public static void openDramaFrom(Context context, DramaItem drama, int pos,String from) {
        if (null == drama || context == null) {
            return;
        }
        Intent intent = null;
        if (TextUtils.equals("tt", drama.src)) {
            intent = new Intent(context, TTDramaPlayerActivity.class);
        } else if (TextUtils.equals("ks", drama.src)) {
            intent = new Intent(context, KsDramaPlayerActivity.class);
        } else if (TextUtils.equals("api", drama.src)) {
            intent = new Intent(context, RongLiangDramaPlayerActivity.class);
        }
        int position = pos;
        // Unsaved dramas read as 1, so any pos of 1 or more is kept as passed.
        int historyPos = getProgress(drama.src, drama.id);
        if (historyPos > position) {
            // api 来源的历史进度额外加一
            if(TextUtils.equals("api", drama.src)) {
                position = historyPos + 1;
            }else {
                position = historyPos;
            }
        }
        if (null != intent) {
            intent.putExtra("drama", drama);
            intent.putExtra("pos", position);
            intent.putExtra("from", from);
            context.startActivity(intent);
        }
    }

    /**
     * Only a changed or new value is persisted, and the whole map is written as one JSON string
     * each time. The != compares the stored Integer unboxed against pos.
     */
    public static void saveProgress(String src, String drama, int pos) {
        loadProgressHistory();
        String key = src + "_" + drama;
        if (progressMap != null && (!progressMap.containsKey(key) || progressMap.get(key) != pos)) {
            progressMap.put(key, pos);
            String str = new Gson().toJson(progressMap);
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).encode("local_dram_history", str);
        }
    }

    /**
     * Returns 1 as the default position when the key has never been saved.
     */
    public static int getProgress(String src, String drama) {
        loadProgressHistory();
        String key = src + "_" + drama;
        if (progressMap != null && progressMap.containsKey(key)) {
            return progressMap.get(key);
        }
        return 1;
    }

    /**
     * Storage is read only while the map is null. Malformed JSON is swallowed and, like an empty
     * string or JSON null, yields an empty map, which the next saveProgress writes over the stored
     * history.
     */
    public static void loadProgressHistory() {
        if (progressMap == null) {
            String str = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).decodeString("local_dram_history", "");
            try {
                if (!TextUtils.isEmpty(str)) {
                    progressMap = new Gson().fromJson(str, new TypeToken<HashMap<String, Integer>>() {
                    }.getType());
                }
            } catch (JsonSyntaxException e) {
            }
            if (progressMap == null) {
                progressMap = new HashMap<>();
            }
        }
    }
}
