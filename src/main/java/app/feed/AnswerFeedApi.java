/*
 * Retrofit interface whose GET request returns an AnswerVideoListModel, sending uuid as a query
 * parameter.
 */
package app.feed;

import com.obbevel.kdvideo.answer.model.AnswerVideoListModel;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;


public interface AnswerFeedApi {
    @GET("/mychat/kdvideos/feed/public")
    Call<AnswerVideoListModel> getFeeds(
            @Query("uuid") String uuid

            );
}
