package app.feed;

import com.obbevel.kdvideo.answer.model.AnswerVideoListModel;

import o.b_2;
import o.q.f_2;
import o.q.t;

/**
 * Requests the public video feed, passing the given uuid as "uuid".
 */
public interface AnswerFeedApi {
    @f_2("/mychat/kdvideos/feed/public")
    b_2<AnswerVideoListModel> getFeeds(
            @t("uuid") String uuid

            );
}
