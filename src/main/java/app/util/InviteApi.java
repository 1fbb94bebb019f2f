package app.util;

import com.obbevel.kdvideo.invite.model.IncomeBreakdownAllModel;
import com.obbevel.kdvideo.invite.model.InviteActivityInfoModel;
import com.obbevel.kdvideo.invite.model.InviteRewardModel;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;


/**
 * Invite endpoints; each returns a Call wrapping the model for its path.
 */
public interface InviteApi {
    @GET("/invite-v3/info")
    Call<InviteActivityInfoModel> inviteInfo();

    @GET("/invite-v3/friends")
    Call<IncomeBreakdownAllModel> getFriends();

    @POST("/invite-v3/share")
    Call<InviteRewardModel> shareReward();
}
