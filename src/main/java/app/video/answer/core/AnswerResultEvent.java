/*
 * Carries the server's result for a correct answer to its listeners; result holds the reward and
 * the updated counts.
 */
package app.video.answer.core;

import com.obbevel.kdvideo.answer.model.AnswerQuestionsResultModel;

/**
 * Posted after the server has accepted a correct answer to a video's question.
 */
public class AnswerResultEvent {

    public AnswerQuestionsResultModel result;

    public AnswerResultEvent(AnswerQuestionsResultModel result) {
        this.result = result;
    }
}
