/*
 * getTask answers with one Task holding its texts, a phone, a package name, a url and the current
 * step as curStep; bindMobile reuses the request and answer classes of UsersServiceBackend.
 */
package com.obbevel.mygold.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The JD app task: its steps and the phone binding it needs.
 */
public interface JdCpaServiceBackend {

    @GET("/jdcpa/task")
    Call<Task> getTask();

    @POST("/jdcpa/mobile/bind")
    Call<UsersServiceBackend.BindMobileResponse> bindMobile(@Body UsersServiceBackend.BindMobileRequest request);

    final class Task {
        public String title;
        public String readme;
        public String phone;
        public String pkg;
        public String url;
        public int curStep;
    }
}
