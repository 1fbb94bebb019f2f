/*
 * Retrofit declarations of the answer-video endpoints. Each method returns a Call that the caller
 * must enqueue or execute, and every argument is sent as a query parameter, even on the POST
 * requests.
 */
package app.video.answer.core;

import com.obbevel.kdvideo.answer.model.AnswerQuestionsResultModel;
import com.obbevel.kdvideo.answer.model.AnswerUserModel;
import com.obbevel.kdvideo.answer.model.ViewVideoReportModel;
import com.obbevel.kdvideo.barrage.BarrageModel;
import com.obbevel.kdvideo.withdraw.WithdrawMoneyResultModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Endpoints of the answer-video page: the barrage, the user's answer stats, answering a video's
 * question, reporting a viewed video and withdrawing the earnings.
 */
public interface ViewVideoApi {

    /**
     * The barrage messages, always fresh.
     */
    @GET("/mychat/kdvideos/barrages/public")
    Call<List<BarrageModel>> noCache();

    /**
     * The user's balance, streak and daily task.
     */
    @GET("/mychat/kdvideos/user")
    Call<AnswerUserModel> cached();

    @POST("/mychat/kdvideos/answer")
    Call<AnswerQuestionsResultModel> answerQuestion(@Query("guideIdx") int guideIdx, @Query("vid") String vid);

    /**
     * Reports a viewed video and the direction the user scrolled to it, "up" or "down".
     */
    @POST("/mychat/kdvideos/view")
    Call<ViewVideoReportModel> reportView(@Query("vid") String vid, @Query("direction") String direction);

    @POST("/mychat/kdvideos/withdraw")
    Call<WithdrawMoneyResultModel> withdraw(@Query("type") int type, @Query("code") String code);
}
