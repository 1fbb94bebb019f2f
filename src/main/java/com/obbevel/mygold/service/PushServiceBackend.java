/*
 * One POST sending the token wrapped in UpdatePushTokenRequest as its body; the Void answer
 * reports only success or failure.
 */
package com.obbevel.mygold.service;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Registers the device's push client id for the user.
 */
public interface PushServiceBackend {

    @POST("/push/token")
    Call<Void> updatePushToken(@Body UpdatePushTokenRequest request);

    final class UpdatePushTokenRequest {
        public String token;

        public UpdatePushTokenRequest(String token) {
            this.token = token;
        }
    }
}
