/*
 * Wraps two Retrofit calls behind static methods. Each builds a fresh Service from NetworkConfig's
 * Retrofit and enqueues the call with an ApiCallback made by forward. forward maps Retrofit's two
 * outcomes onto the app's Callback: a 2xx answer goes to onResponse with its body, while any other
 * status and any transport error go to onFailure. The activity is only passed on to ApiCallback.
 */
package app.lottery;

import android.app.Activity;

import com.obbevel.kdvideo.answer.model.LotteryConfigModel;
import com.obbevel.kdvideo.answer.model.LotteryOpenResultModel;

import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Lottery requests: load a lottery's options, and draw once.
 */
public class LotteryApi {

    /**
     * The result of a lottery request. onResponse receives the server's answer; onFailure a
     * network error or an error status.
     */
    public interface Callback<T> {
        void onResponse(T result);

        void onFailure(Throwable throwable);
    }

    public interface Service {
        @GET("/mychat/lottery/config")
        Call<LotteryConfigModel> config(@Query("id") String lotteryId, @Query("uuid") String uuid);

        /**
         * A POST that sends all four values in the query string and no body.
         */
        @POST("/mychat/lottery/open")
        Call<LotteryOpenResultModel> open(@Query("adUuid") String adUuid, @Query("need") String need,
                                          @Query("type") String type, @Query("version") String version);
    }

    /**
     * Loads the options of the lottery lotteryId, opened from the entry uuid.
     */
    public static void load(Activity activity, String lotteryId, String uuid, Callback<LotteryConfigModel> callback) {
        service().config(lotteryId, uuid).enqueue(forward(activity, callback));
    }

    /**
     * Draws once. need and type come from the lottery's config; adUuid names the reward ad
     * watched for this draw, empty when none was.
     */
    public static void openLottery(Activity activity, String adUuid, String need, String type, String version,
                                   Callback<LotteryOpenResultModel> callback) {
        service().open(adUuid, need, type, version).enqueue(forward(activity, callback));
    }

    private static Service service() {
        // create runs on every request, so no Service instance is kept between calls.
        return NetworkConfig.getApiRetrofit().create(Service.class);
    }

    private static <T> ApiCallback<T> forward(Activity activity, Callback<T> callback) {
        return new ApiCallback<T>(activity) {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    // isSuccessful is true for status 200 to 299. The body can still be null,
                    // which LotteryResponseListener checks for.
                    callback.onResponse(response.body());
                } else {
                    // HttpException wraps the whole response, so a Callback can read the status
                    // code from it.
                    callback.onFailure(new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onFailure(t);
            }
        };
    }
}
