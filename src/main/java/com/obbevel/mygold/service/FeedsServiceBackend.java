/*
 * A single GET whose only query is deviceId and whose answer is a bare list of FeedVideoItem.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The default video feed of the device.
 */
public interface FeedsServiceBackend {

    @GET("/feeds/public")
    Call<List<FeedVideoItem>> getFeeds(@Query("deviceId") String deviceId);
}
