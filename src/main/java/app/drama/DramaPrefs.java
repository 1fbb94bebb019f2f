/*
 * Stores per-drama like flags, like counts and lock flags in multi-process MMKV. The keys are
 * "drama_like:", "drama_like_c:" or "drama_lock:" followed by src:id. A drama reads as locked (1)
 * until unlockDrama writes 0. When the channel is "ad", every drama reads as unlocked.
 */
package app.drama;

import com.obbevel.mygold.Application;
import com.tencent.mmkv.MMKV;

import app.util2.DeviceInfo;

public class DramaPrefs {
    public static boolean isDramaLiked(String src, String id) {
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("drama_like:" + src + ":" + id, 0) == 1;
    }

    public static boolean isDramaLocked(String src, String id) {
        if ("ad".equals(DeviceInfo.getChannel(Application.get())))
            return false;
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("drama_lock:" + src + ":" + id, 1) == 1;
    }

    public static void setDramaLiked(String src, String id, boolean liked) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("drama_like:" + src + ":" + id, liked ? 1 : 0).commit();
    }

    public static int getDramaLikeCount(String src, String id) {
        // The user's own like is added on top of the stored count, so a stored 10 with the flag
        // set reads as 11.
        return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("drama_like_c:" + src + ":" + id, 0) + (isDramaLiked(src, id) ? 1 : 0);
    }

    public static void setDramaLikeCount(String src, String id, int count) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("drama_like_c:" + src + ":" + id, count).commit();
    }

    public static void unlockDrama(String src, String id) {
        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("drama_lock:" + src + ":" + id, 0).commit();
    }
}
