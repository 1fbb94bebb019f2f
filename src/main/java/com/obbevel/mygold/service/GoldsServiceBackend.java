/*
 * Two paged GETs over the same Order type: getOrders answers with a bare list, while getOrdersV2
 * also takes a type and wraps the list with name, balance and note. Each Order carries amount both
 * as an int and as a ready-made amountText.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Gold (coin) log of the user.
 */
public interface GoldsServiceBackend {

    @GET("/golds/orders")
    Call<List<Order>> getOrders(@Query("offset") int offset, @Query("limit") int limit);

    @GET("/golds/orders/v2")
    Call<GetOrdersV2Res> getOrdersV2(@Query("offset") int offset, @Query("limit") int limit, @Query("type") String type);

    final class Order {
        public String desc;
        public int amount;
        public String amountText;
        public String createdTime;
    }

    final class GetOrdersV2Res {
        public String name;
        public String balance;
        public String note;
        public List<Order> orders;
    }
}
