/*
 * Retrofit interface over the /mychat paths. The three timer calls share ReadRequest and
 * ReadTimerState, the list calls page with offset and limit except getDramasV2, which uses page
 * and size, and the action calls send their drama fields as query values on POSTs without a body.
 * The drama position travels as a String in like, unLike and tryUnlockDrama but as an int in
 * dramaVideoCompleted and DramaInfo, so callers must convert between the two.
 */
package com.obbevel.mygold.service;

import com.obbevel.mygold.buy.ButtonModel;
import com.obbevel.mygold.drama.CloseOptionModel;
import com.obbevel.mygold.drama.DramaFeedModel;
import com.obbevel.mygold.drama.DramaItem;
import com.obbevel.mygold.drama.HotDramaModel;
import com.obbevel.mygold.drama.rongliang.GetRongLiangDramaModel;
import com.obbevel.mygold.drama.rongliang.RongLiangDetailListModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Reading/watching timer, drama lists and drama unlocking. src names the drama source ("tt", "ks",
 * "rl", ...), id the drama and pos the episode.
 */
public interface ReadTimerBackend {

    // ---- reading timer ----

    @POST("/mychat/read-timer/read")
    Call<ReadTimerState> read(@Body ReadRequest request);

    /**
     * Same body and answer type as read; only the path differs, so what sets the two apart is
     * decided by the server.
     */
    @POST("/mychat/read-timer/report")
    Call<ReadTimerState> report(@Body ReadRequest request);

    /**
     * Also answers with a ReadTimerState, so its result can be handled like those of read and
     * report.
     */
    @POST("/mychat/read-timer/reward-ad-complete")
    Call<ReadTimerState> reportRewardAdComplete(@Body ReadRequest request);

    /**
     * Takes no body or parameters and answers with an int amount.
     */
    @POST("/mychat/read-timer/egg-reward")
    Call<EggRewardResponse> reportEggReward();

    // ---- drama lists ----

    @GET("/mychat/dramas")
    Call<GetDramasRes> getDramas(@Query("type") String type);

    /**
     * first is an int sent unchanged; the answer adds adInterval and drawAdCode to the page of
     * DramaInfo items.
     */
    @GET("/mychat/dramas/v2")
    Call<GetDramasV2Res> getDramasV2(@Query("page") int page, @Query("size") int size, @Query("first") int first);

    /**
     * tab and type are both plain strings; the answer bundles the page with types, a search
     * placeholder and the CloseOptionModel options.
     */
    @GET("/mychat/dramas/v4")
    Call<GetDramasResV4> getDramasV4(@Query("tab") String tab, @Query("offset") int offset, @Query("limit") int limit, @Query("type") String type);

    /**
     * Parameter order differs from getDramasV4: type comes first, then offset and limit, and the
     * answer is a bare list.
     */
    @GET("/mychat/dramas/v4/history")
    Call<List<DramaItem>> getDramasHistoryV4(@Query("type") String type, @Query("offset") int offset, @Query("limit") int limit);

    /**
     * Retrofit URL-encodes keyword as a query value; the answer is a bare list of DramaItem.
     */
    @GET("/mychat/dramas/v4/search")
    Call<List<DramaItem>> searchDramaV4(@Query("offset") int offset, @Query("limit") int limit, @Query("keyword") String keyword);

    /**
     * Paged with offset and limit; rewardPd comes back beside the items.
     */
    @GET("/mychat/dramas/feed")
    Call<DramaFeedModel> getDramaFeedList(@Query("offset") int offset, @Query("limit") int limit);

    @GET("/mychat/dramas/leaderboard")
    Call<HotDramaModel> getDramaLeaderboard(@Query("type") String type);

    /**
     * Paged like the v4 list but answered with GetRongLiangDramaModel, which also carries history
     * and types.
     */
    @GET("/mychat/dramas/rongliang")
    Call<GetRongLiangDramaModel> getRongliangDramas(@Query("offset") int offset, @Query("limit") int limit, @Query("type") String type);

    /**
     * id selects the drama; offset and limit page through its list.
     */
    @GET("/mychat/dramas/rongliang/detail")
    Call<RongLiangDetailListModel> getRongliangDramasDetail(@Query("id") String id, @Query("offset") int offset, @Query("limit") int limit);

    // ---- drama actions ----

    @POST("/mychat/dramas/like")
    Call<Void> like(@Query("src") String src, @Query("id") String id, @Query("pos") String pos, @Query("title") String title);

    /**
     * Takes the same four query values as like; both are POSTs whose data travels only in the
     * query string.
     */
    @POST("/mychat/dramas/unlike")
    Call<Void> unLike(@Query("src") String src, @Query("id") String id, @Query("pos") String pos, @Query("title") String title);

    /**
     * The parameter order here is id before src, the reverse of like and unLike.
     */
    @POST("/mychat/dramas/comment")
    Call<Void> commentDrama(@Query("id") String id, @Query("src") String src, @Query("option") String option);

    /**
     * total travels beside pos, and page and scene are strings passed through unchanged.
     */
    @POST("/mychat/dramas/completed")
    Call<Void> dramaVideoCompleted(@Query("src") String src, @Query("id") String id, @Query("pos") int pos,
                                   @Query("total") int total, @Query("title") String title, @Query("type") String type,
                                   @Query("page") String page, @Query("scene") String scene);

    /**
     * Answers with a bare Integer rather than an object.
     */
    @POST("/mychat/dramas/sex")
    Call<Integer> reportDramaSex(@Query("value") String value);

    /**
     * scene is the only input; the answer is the flat VideoHomeInfoRes.
     */
    @GET("/mychat/dramas/home-info")
    Call<VideoHomeInfoRes> getVideoHomeInfo(@Query("scene") String scene);

    /**
     * Sent as a GET; the answer carries requireLogin, showAd with adType and adCode, pay_method
     * and buttons for whatever prompt follows.
     */
    @GET("/mychat/dramas/try-unlock")
    Call<TryUnlockDramaRes> tryUnlockDrama(@Query("src") String src, @Query("id") String id, @Query("pos") String pos,
                                           @Query("scene") String scene, @Query("refer") String refer);

    /**
     * The only drama call with a request body; every drama field goes inside UnlockDramaReq.
     */
    @POST("/mychat/dramas/unlock")
    Call<UnlockDramaRes> unlockDrama(@Body UnlockDramaReq req);

    /**
     * Timer report: page type, the page or drama being read, seconds of progress and the last state
     * the server handed out (null before the first answer).
     */
    final class ReadRequest {
        public String type;
        public String page;
        public int time;
        public ReadTimerState state;

        /**
         * Fills all four fields in one call; none of them is checked.
         */
        public static ReadRequest create(String type, String page, int time, ReadTimerState state) {
            ReadRequest request = new ReadRequest();
            request.type = type;
            request.page = page;
            request.time = time;
            request.state = state;
            return request;
        }
    }

    final class EggRewardResponse {
        public int amount;
    }

    /**
     * reward and reward_desc keep the reply's snake_case; pos is an int here.
     */
    final class DramaInfo {
        public String id;
        public String src;
        public int pos;
        public String reward;
        public String reward_desc;
    }

    /**
     * The lists hold DramaInfo, not the fuller DramaItem used by the v4 and rongliang answers.
     */
    final class GetDramasRes {
        public int rewardPd;
        public List<String> types;
        public List<DramaInfo> history;
        public List<DramaInfo> all;
    }

    final class GetDramasV2Res {
        public int rewardPd;
        public int adInterval;
        public String drawAdCode;
        public List<DramaInfo> items;
    }

    final class GetDramasResV4 {
        public int rewardPd;
        public String searchPlaceHold;
        public List<String> types;
        public List<DramaItem> all;
        public List<CloseOptionModel> commentOptions;
    }

    /**
     * Flat answer grouped into blocks; the sign, task, saving, cat and vip blocks each pair show
     * and hot flags with texts, an action and two params.
     */
    final class VideoHomeInfoRes {
        public int level;
        public String avatar;
        public String balance;
        public int playStyle;
        public boolean unlockAll;
        public boolean useV3;
        public String sgTip;
        public String wdTip;

        /**
         * The auto block has only an action and two params, with no flag or text.
         */
        public String autoAction;
        public String autoParam0;
        public String autoParam1;

        public boolean showSign;
        public boolean signHot;
        public String signTitle;
        public String signDesc;
        public String signAction;
        public String signParam0;
        public String signParam1;

        public boolean showTasks;
        public boolean taskHot;
        public String taskName;
        public String taskDesc;
        public String taskAction;
        public String taskParam0;
        public String taskParam1;

        /**
         * This block's show flag is named showWithdraw while its other fields use the saving
         * prefix.
         */
        public boolean showWithdraw;
        public boolean savingHot;
        public String savingTitle;
        public String savingDesc;
        public String savingAction;
        public String savingParam0;
        public String savingParam1;

        public boolean showCat;
        public boolean catHot;
        public String catDesc;
        public String catTips;
        public String catAction;
        public String catParam0;
        public String catParam1;

        public boolean vipShow;
        public boolean vipHot;
        public boolean vipFinger;
        public String vipTitle;
        public String vipAction;
        public String vipParam0;
        public String vipParam1;

        public boolean finger1;
        public boolean finger2;
        public boolean finger3;
        public boolean finger4;
    }

    /**
     * icon, likes, time and action are ints; the answer carries both single button texts and a
     * ButtonModel list.
     */
    final class TryUnlockDramaRes {
        public int style;
        public int action;
        public String title;
        public String desc;
        public String explain;
        public String button;
        public String button2;
        public int icon;
        public int likes;
        public int time;
        public String url;
        public boolean requireLogin;
        public boolean showAd;
        public int adType;
        public String adCode;
        public String pay_method;
        public int default_package_id;
        public List<ButtonModel> buttons;
    }

    /**
     * dramaPos is a String, like pos in the query calls; action is an int and adCompleted a
     * boolean sent alongside ad.
     */
    final class UnlockDramaReq {
        public String dramaSrc;
        public String dramaId;
        public String dramaPos;
        public String name;
        public String image;
        public String refer;
        public int action;
        public String ad;
        public boolean adCompleted;
    }

    /**
     * Besides the unlock result it returns preloadAd as a string and preloadAdType and preloadTADV
     * as ints.
     */
    final class UnlockDramaRes {
        public String message;
        public int unlockCount;
        public String rmb;
        public String exp;
        public String preloadAd;
        public int preloadAdType;
        public int preloadTADV;
    }
}
