package com.obbevel.mygold.service;

import com.google.gson.annotations.SerializedName;
import com.obbevel.kdvideo.invite.model.HomeInviteDialogModel;
import com.obbevel.kdvideo.invite.model.HomePageInviteModel;
import com.obbevel.mygold.drama.SexDramaModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AppServerBackend {
    @GET("/mychat/configs/public")
    Call<Config> getConfig();

    @POST("/auth/gyuid")
    Call<Response> updateGycuid(@Body Request cid);

    final class Request {
        public String gyuid;

        public Request(String gyuid) {
            this.gyuid = gyuid;
        }
    }

    final class Response {
        public String message;
    }

    final class Config {
        public static class WxItem {
            public String id;
            public String pkg;
        }

        public static final class ItemV2 {
            public String name;
            public String url;
            public String type;
            public String icon;
            public boolean hide;
            public String pid;
            public String param0;
            public String param1;
            public String sonicLink;
            public boolean isDefault;
        }
        public static final class Item implements Cloneable{
            public String name = "";
            public String url = "";
            public String injOnT = "";
            public String injOnF = "";
            public String injOnP = "";
            public boolean full = false;
            public String fullCond = "";
            public int color = 0;
            public boolean disable = false;
            public boolean isBaidu = false;
            public boolean isVideo = false;
            public boolean screenSensor = false;
            public boolean multiView = false;
            public boolean noWait = false;
            public boolean isBaiduSdk = false;
            public int baiduTyeId = 0;
            public ArrayList<String> allowedUrl;

            @Override
            public Item clone() throws CloneNotSupportedException {
                return (Item)super.clone();
            }
        }

        public boolean enableTTLive;
        public boolean enableLive;
        public boolean enableJukan;
        public String jukanReward;
        public boolean enableYuemeng;
        public boolean enableShanhu;
        public boolean enableService;
        public boolean enableOneway;
        public boolean showSampleTasks;
        public boolean hide_withdraw;
        public String explain_url;
        public boolean enableAdscope;
        public boolean gdtEnableCollectApp;
        public int bannerAdStart;
        public String ggkFdAd;
        public boolean silentDownload;
        public boolean vibrate;
        public boolean needRequestReadWrite;
        public boolean needShowClickGuide;
        public boolean needShowClickGuideVideoComplete;
        public String adscope1;
        public int bannerAdTime;
        public boolean showRewardFlag;
        public int bannerAdDuration;
        public String bannerAd;
        public boolean closeWithDraw = false;
        public int ggkFdAdFirst;
        public int ggkFdAdNext;
        public boolean inadt;
        public int preAdDown;
        public String bxmBtn1;
        public String bxmBtn2;
        public boolean hooklocation;
        public boolean showRewardDlgAd;
        public int ttPreAdInterval;
        public String ttPreAd;
        public boolean isHookPermission;
        public String wxOpenId;
        public boolean need_idcard;
        public int ksBidType;
        public String uid;
        @SerializedName("invite_entrance_icon")
        public HomePageInviteModel homePageInviteModel;
        public String channel;
        public String aggRewardAdCode;
        public String keywords;
        public boolean loginWithDevice;
        public int afkTime;
        public Map<String, Object> toponMap;
        public List<WxItem> wxIds;
        public String dnSplashAd;
        public String dnRewardAdCode;
        public String ttEndAd;
        public int chnInt;
        public String tuiaWallAd;
        public String hubSplashAd;
        public String hubRewardAdCode;
        public String dramaGuide;
        public String videoSplashAd;
        public SexDramaModel hobbyToast;
        public String dmAppId;
        public String dmRewardAdCode;
        public String goldVer;
        public int dramaHome;
        public int dramaHomeV4 = 1;

        public boolean enableYuwan;
        public String showTuiaWallAd;
        public String qqBannerAdCode;
        public String qqSplashAd;
        public String ttDialogFeedAdCode;
        public String ttImgFeedAdCode;
        public String ttSplashAd;

        public boolean isShowSplashBottom;

        public boolean enableVoiceAd;
        public int reqInstallPms;
        public String mhDialogFeedAdCode;
        public String toponDialogAdCode;
        public String toponFeedAdCode;
        public String toponFeedV2AdCode;
        public String longVideoFeedAd;
        public int feedAdIntervalCount = 4;
        public int feedAdIntervalTime = 60;
        public String mRewardAd;
        public String mSplashAd;
        public Map<String, String> mInfo;
        public String pushid;
        public ArrayList<ItemV2> tabsV2;
        @SerializedName("home_invite_dialog_config")
        public HomeInviteDialogModel homeInviteDialogModel;
        public long kscode;
        public String ksDramaId;
        public int ksvideo;
        public int loginStyle;
        public String loginButton;
        public String loginTitle;
        public int longVideoInterval = 0;

    }
}
