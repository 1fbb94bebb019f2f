package app.util;

import com.obbevel.kdvideo.invite.model.IncomeBreakdownAllModel;
import com.obbevel.kdvideo.invite.model.InviteActivityInfoModel;
import com.obbevel.kdvideo.invite.model.InviteRewardModel;

import o.b_2;
import o.q.f_2;
import o.q.o_2;

/**
 * Invite endpoints; each returns a b_2 wrapping the model for its path.
 */
public interface InviteApi {
    @f_2("/invite-v3/info")
    b_2<InviteActivityInfoModel> inviteInfo();

    @f_2("/invite-v3/friends")
    b_2<IncomeBreakdownAllModel> getFriends();

    @o_2("/invite-v3/share")
    b_2<InviteRewardModel> shareReward();
}
