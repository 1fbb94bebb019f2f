package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BadgeServiceBackend {
    @GET("/badges/")
    Call<GetBadgesRes> getBadges();

    @POST("/badges/")
    Call<GiveBadgeRes> giveBadge(@Query("id") String badgeId, @Query("adOK") int adOK);

    public class Badge {
        public String id;
        public String group;
        public String name;
        public int progress;
        public int status;
        public String button;
        public String image;
        public String reward;
    }

    public class Group {
        public String name;
    }

    public class GetBadgesRes {
        public List<Badge> badges;
        public List<Group> groups;
    }

    public class GiveBadgeRes {
        public int reward;
        public int balance;
        public int adMode;
        public String adCode;
    }
}
