package com.obbevel.mygold.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface AdServiceBackend {

    @POST("/ads/ship-double-reward")
    Call<ShipDoubleRewardRes> shipDoubleReward(@Body ShipDoubleRewardReq rw);

    @GET("/ads/reward-dialog")
    Call<AdInfo> getRewardDialogAd();

    @POST("/mychat/kdvideos/ship-double-reward")
    Call<ShipDoubleRewardRes2> shipDoubleRewardNew(@Body ShipDoubleRewardReq rw);

    final class ShipDoubleRewardReq {
        public double amount;
        public String ad;
        public String scene;
    }

    final class ShipDoubleRewardRes {
        public int amount;
        public int balance;
    }

    final class ShipDoubleRewardRes2 {
        public String amount;
        public String balance;
    }

    final class AdInfo {
        public String title;
        public String type;
        public String image;
        public String url;
        public String code;
        public String showReportUrl;
        public String clickReportUrl;
        public String[] showReportUrls;
        public String[] clickReportUrls;
    }
}
