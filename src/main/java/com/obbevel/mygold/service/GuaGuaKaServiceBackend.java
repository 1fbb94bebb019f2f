/*
 * Retrofit calls for the card screens: getCards and getWinners take no arguments, getCardInstance
 * takes a type and an ad string, and lotteryDraw posts a LotteryDrawReq body. The nested classes
 * only mirror the answers, with amounts split between int gold and double rmb.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Scratch cards: the card list, one card to scratch (its token) and the draw that pays it out.
 */
public interface GuaGuaKaServiceBackend {

    @GET("/guaguaka/cards")
    Call<GetCardsRes> getCards();

    @GET("/guaguaka/winners")
    Call<GetWinnersRes> getWinners();

    @GET("/guaguaka/card")
    Call<CardInstance> getCardInstance(@Query("type") String type, @Query("ad") String ad);

    @POST("/guaguaka/draw")
    Call<LotteryDrawRes> lotteryDraw(@Body LotteryDrawReq req);

    /**
     * Call<Void> discards any answer body; the caller learns only success or failure.
     */
    @POST("/guaguaka/reward-ad-complete")
    Call<Void> onRewardAdComplete();

    final class Card {
        public String type;
        public String name;
        public String image;
        public String rewardText;
        public String stateText;
        public boolean enable;
    }

    /**
     * feedAd, rewardAd and preloadAd come with the card list; nextTime is an int with no unit
     * fixed here.
     */
    final class GetCardsRes {
        public int gold;
        public double rmb;
        public int nextTime;
        public String feedAd;
        public String rewardAd;
        public boolean preloadAd;
        public List<Card> data;
    }

    final class Winner {
        public String name;
        public String avatar;
        public String amount;
    }

    final class GetWinnersRes {
        public List<Winner> data;
    }

    final class CardInstance {
        public String token;
        public int gold;
        public double rmb;
        public int iconCount;
        public String rewardText;
        public String secondRewardText;
        public String secondRewardText2;
        public String closeAd;
    }

    /**
     * Carries only the token, the same-named field of CardInstance.
     */
    final class LotteryDrawReq {
        public String token;
    }

    final class LotteryDrawRes {
        public String title;
        public String message;
    }
}
