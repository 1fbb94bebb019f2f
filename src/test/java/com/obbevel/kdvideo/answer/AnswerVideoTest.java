/*
 * Exercises the quiz tab, which plays videos carrying a two-answer question, by answering through
 * the real UI and reading the results the server returns. openQuiz sets the shared test conditions
 * (paused frames and a media player that prepares any source) and then opens the tab on a
 * logged-in main screen. playing supplies the missing picture surface and waits for the question,
 * and swipeUp flings to the next video. The barrage test depends on the paused frames, since its
 * timings are measured on the clock that AppRun.settle moves.
 */
package com.obbevel.kdvideo.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.animation.ObjectAnimator;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.answer.view.AnswerItemView;
import com.obbevel.kdvideo.answer.view.AnswerVideoView;
import com.obbevel.kdvideo.answer.view.NativeVideoMainView;
import com.obbevel.mygold.MainActivityV2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The answer-video quiz tab (videos with a two-answer question, barrage, day tasks, withdraw progress). */
@RunWith(RobolectricTestRunner.class)
public class AnswerVideoTest {

    /** The quiz tab of a logged-in user, added to the config's tabs as the server may send it. */
    private static AnswerVideoFragment openQuiz() {
        // Frames come at the app's clock, as on a device: the barrage keeps one row scrolling at all times, and
        // Robolectric's free-running frames would push the clock on for as long as an animation runs.
        ShadowChoreographer.setPaused(true);
        // the player prepares any video (the seed's questions carry no video file)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 100));
        MainActivityV2 main = AppRun.loggedInMain();
        // The tab is added under the key 'answer' with the label 答题, then selected by that label.
        AppRun.addTabs(main, "答题", "answer");
        AppRun.click(main, "答题");
        AnswerVideoFragment quiz = (AnswerVideoFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AnswerVideoFragment).findFirst().get();
        // The first video view is built after the tab opens, and callers need it before they can
        // look for a question.
        AppRun.until(() -> quiz.contentView.currentVideoView != null);
        return quiz;
    }

    /** The video now on screen, once its picture surface is there (Robolectric draws none) and its question shows. */
    private static AnswerVideoView playing(NativeVideoMainView videos, String question) {
        AnswerVideoView video = videos.currentVideoView;
        TextureView picture = (TextureView) ((ViewGroup) video.findViewById(R.id.video)).getChildAt(0);
        // Calling the listener by hand does what attaching a real TextureView would do, with a
        // 320×470 surface, so the video view can go on and show its question.
        picture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 470);
        AppRun.until(() -> AppRun.withText(video, question) != null);
        return video;
    }

    @Test
    public void aRightAndAWrongAnswerGetTheirResultsFromTheServer() {
        AnswerVideoFragment quiz = openQuiz();
        View page = quiz.getView();
        // The task text shows that the day tasks and withdraw progress have arrived, and after
        // that the progress block must be visible.
        AppRun.until(() -> AppRun.texts(page).contains("今日答对5题可领奖励")); // day tasks and withdraw progress
        assertEquals(View.VISIBLE, quiz.clAnswerProgress.getVisibility());

        AnswerVideoView first = playing(quiz.contentView, "熊猫最爱吃什么？");
        AppRun.click(first, "竹子");
        // The pick is recorded once the server has answered: 1 here for the right answer, 2 below
        // for the wrong one.
        AppRun.until(() -> first.feedItem.clickAnswerItem == 1);
        // A selected result image marks a right answer; further down, a visible but unselected one
        // marks a wrong answer.
        assertTrue(((AnswerItemView) AppRun.withText(first, "竹子")).resultImage.isSelected());
        AppRun.until(() -> quiz.tvCorrectNum.getText().toString().startsWith("1"));

        swipeUp(quiz.contentView);
        // The swipe counts only once another video view has become current.
        AppRun.until(() -> quiz.contentView.currentVideoView != first);
        AnswerVideoView second = playing(quiz.contentView, "一年有几个季节？");
        AppRun.click(second, "三个");
        AppRun.until(() -> second.feedItem.clickAnswerItem == 2);
        AnswerItemView wrong = (AnswerItemView) AppRun.withText(second, "三个");
        assertEquals(View.VISIBLE, wrong.resultImage.getVisibility());
        assertFalse(wrong.resultImage.isSelected());
        // Half a second later the count still starts with 1, so a wrong answer adds nothing.
        AppRun.settle(500);
        assertTrue(quiz.tvCorrectNum.getText().toString().startsWith("1"));
    }

    @Test
    public void aBarrageRowScrollsForTenSecondsAndRestsBeforeTheNext() {
        AnswerVideoFragment quiz = openQuiz();
        SimpleBarrageView row = quiz.barrage1;
        // The animator present when the tab opens belongs to the first message; the scroll under
        // test is the next animator the row creates.
        ObjectAnimator shown = row.animator;
        AppRun.until(() -> row.animator != null && row.animator != shown);
        ObjectAnimator scroll = row.animator;
        // Timeline from the start of the scroll: at 9.5 s the animator is unchanged, by 10.5 s the
        // row holds none (its rest), and by 11.5 s a new one runs with the next message.
        AppRun.settle(9500);
        assertSame(scroll, row.animator);
        AppRun.settle(1000);
        assertNull(row.animator);
        AppRun.settle(1000);
        assertNotSame(scroll, row.animator);
        assertEquals("答对5题就能领奖励啦", row.messageText.getText().toString());
    }

    /** A finger drawn up the video page. */
    private static void swipeUp(View view) {
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        // Starts at 80% of the height and moves in 10 steps of 6%, 10 ms apart, so the finger is
        // at 20% (0.8 − 10×0.06) when it lifts at 110 ms: a fast, long fling.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() * 0.8f, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, view.getHeight() * (0.8f - i * 0.06f), 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, view.getHeight() * 0.2f, 0));
        // One second of app time lets the page finish snapping to the next video.
        AppRun.settle(1000);
    }
}
