package app.video.answer.core;

import com.obbevel.kdvideo.answer.model.AnswerQuestionsResultModel;
import com.obbevel.kdvideo.answer.model.FeedVideoItem;

/**
 * Events of the video that is current in the answer feed.
 */
public interface VideoPlayListener {

    /**
     * The video is ready and being shown.
     */
    void onVideoViewed(FeedVideoItem item);

    /**
     * The server has answered the user's choice for this video.
     */
    void onAnswerResult(FeedVideoItem item, AnswerQuestionsResultModel result);
}
