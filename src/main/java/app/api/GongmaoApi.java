/*
 * Retrofit interface; getContractList returns an unsent Call that the caller must execute or
 * enqueue.
 */
package app.api;

import com.obbevel.mygold.withdraw.GongmaoInfoModel;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The contract the user signs for real-name verification before a withdrawal.
 */
public interface GongmaoApi {
    @GET("/mychat/gongmao/contract")
    Call<GongmaoInfoModel> getContractList();
}
