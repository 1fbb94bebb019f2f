/*
 * Holds one short drama, as returned by the backend or built from a DPDrama, and serves as adapter
 * row data, navigation argument and report payload. It is Parcelable by writing and reading every
 * field in one fixed order, so the Parcel constructor and writeToParcel must change together.
 * toMap supplies a small string map for event reports.
 */
package com.obbevel.mygold.drama;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.bytedance.sdk.dp.DPDrama;

import java.util.HashMap;
import java.util.Map;

@Keep
public class DramaItem implements Parcelable {

    public String id;

    public String src;

    /**
     * 短剧标题
     */
    public String title;

    public String lookNum;

    /**
     * 剧情简介
     */
    public String introduce;

    /**
     * 封面图片
     */
    public String coverImgUrl;

    /**
     * 播放状态(0已完结；1更新中)
     */
    public int status = 0;

    /**
     * 完结剧集数(总集数)
     */
    public int totalOfEpisodes;

    /**
     * 剧情类型
     */
    public String type;

    /**
     * 剧本名称
     */
    public String scriptName;

    /**
     * 剧本作者
     */
    public String scriptAuthor;

    public String scriptAuthorId;


    public String classifyId;

    /**
     * Both start as empty strings; the DPDrama constructor keeps these defaults, while the Parcel
     * constructor replaces them with whatever was written.
     */
    public String duration = "";

    public String originalVideoUrl = "";

    public boolean itemViewLock = true;

    public int rewardPd;

    public String statusDesc;

    public String reward;

    public String rewardDesc;

    /**
     * Last watched episode; -1 by default, and openDrama treats any value of 0 or below as episode
     * 1.
     */
    public int pos = -1;

    public String time;

    public int current;
    public boolean itemFilling;

    public String scene;

    public DramaItem() {

    }

    /**
     * Builds six entries with pos as text, e.g. pos -1 gives "-1"; the other values are stored as
     * they are and may be null.
     */
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("title", title);
        map.put("pos", "" + pos);
        map.put("duration", duration);
        map.put("src", src);
        map.put("scene", scene);
        return map;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them: scene comes before itemFilling
     * in both, and booleans travel as one byte, where non-zero means true.
     */
    public DramaItem(Parcel in) {
        id = in.readString();
        src = in.readString();
        title = in.readString();
        lookNum = in.readString();
        introduce = in.readString();
        coverImgUrl = in.readString();
        status = in.readInt();
        totalOfEpisodes = in.readInt();
        type = in.readString();
        scriptName = in.readString();
        scriptAuthor = in.readString();
        scriptAuthorId = in.readString();
        classifyId = in.readString();
        duration = in.readString();
        originalVideoUrl = in.readString();
        itemViewLock = in.readByte() != 0;
        rewardPd = in.readInt();
        statusDesc = in.readString();
        reward = in.readString();
        rewardDesc = in.readString();
        pos = in.readInt();
        time = in.readString();
        current = in.readInt();
        scene = in.readString();
        itemFilling = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(src);
        dest.writeString(title);
        dest.writeString(lookNum);
        dest.writeString(introduce);
        dest.writeString(coverImgUrl);
        dest.writeInt(status);
        dest.writeInt(totalOfEpisodes);
        dest.writeString(type);
        dest.writeString(scriptName);
        dest.writeString(scriptAuthor);
        dest.writeString(scriptAuthorId);
        dest.writeString(classifyId);
        dest.writeString(duration);
        dest.writeString(originalVideoUrl);
        dest.writeByte((byte) (itemViewLock ? 1 : 0));
        dest.writeInt(rewardPd);
        dest.writeString(statusDesc);
        dest.writeString(reward);
        dest.writeString(rewardDesc);
        dest.writeInt(pos);
        dest.writeString(time);
        dest.writeInt(current);
        dest.writeString(scene);
        dest.writeByte((byte) (itemFilling ? 1 : 0));
    }

    /**
     * Maps a DPDrama into this shape, marking it with source "tt" and turning its numeric id into
     * a string; fields not set here keep their defaults, such as pos -1.
     */
    public DramaItem(DPDrama drama) {
        id = drama.id + "";
        src = "tt";
        title = drama.title;
        introduce = drama.desc;
        coverImgUrl = drama.coverImage;
        status = drama.status;
        totalOfEpisodes = drama.total;
        type = drama.type;
        scriptAuthor = drama.scriptAuthor;
        scriptName = drama.scriptName;
    }

    /**
     * Required by Parcelable; it delegates to the Parcel constructor.
     */
    public static final Creator<DramaItem> CREATOR = new Creator<DramaItem>() {
        @Override
        public DramaItem createFromParcel(Parcel in) {
            return new DramaItem(in);
        }

        @Override
        public DramaItem[] newArray(int size) {
            return new DramaItem[size];
        }
    };

}
