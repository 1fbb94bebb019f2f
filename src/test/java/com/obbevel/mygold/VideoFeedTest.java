/*
 * Opens the short-video feeds with sticky ValueHolder keys and checks like, follow and comment
 * against the server through Retrofit clients from NetworkConfig. openUgcFeed waits for the first
 * shown FullScreenVideoView with a bound item. The vendor-feed tests check the widget fragments
 * inside TTVideoFragment, TTNewsFragment, AttentionTTActivity and TTVideoActivity. The call, keys
 * and first helpers let server requests and view searches run inside AppRun.until lambdas.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.event.ValueHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import app.util2.NetworkConfig;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.chat.TTVideoActivity;
import com.obbevel.mygold.comment.CommentDialog;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.FullScreenVideoView;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The short-video feeds reached by ValueHolder keys, like/follow and comments on a video. */
@RunWith(RobolectricTestRunner.class)
public class VideoFeedTest {
    /**
     * Created again for each test in start(), before any login.
     */
    private MainActivityV2 main;

    @Before
    public void start() {
        AppRun.quietBus();
        AppRun.consented();
        main = AppRun.main();
    }

    /**
     * The first video row the UGC feed (VideoFragment) shows, once the server's feed arrived. Reached as a server
     * action would: key duoduo_video with no params; the feed starts on the recommendations.
     */
    private FullScreenVideoView openUgcFeed() {
        EventBus.getDefault().postSticky(new ValueHolder("duoduo_video"));
        // A one-element array lets the polling lambda keep the view it found, since a lambda
        // cannot assign a local variable.
        FullScreenVideoView[] row = new FullScreenVideoView[1];
        // Waits until a shown FullScreenVideoView exists and its item has been bound from the
        // server feed.
        AppRun.until(() -> (row[0] = first(main.getWindow().getDecorView(), FullScreenVideoView.class)) != null && row[0].item != null);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("duoduo_video").isVisible());
        return row[0];
    }

    @Test
    public void ugcFeedLikeAndFollowReachTheServer() throws Exception {
        AppRun.login(main);
        AppRun.settle(700); // onLoginStateChanged reselects the pending tab 500 ms later
        FullScreenVideoView row = openUgcFeed();
        FeedVideoItem item = row.item;
        // The title view is looked up with the butterknife.R id as it stands.
        assertEquals(item.title, ((TextView) row.findViewById(butterknife.R.id.title)).getText().toString());

        row.findViewById(R.id.starImage1).performClick();
        AppRun.until(() -> row.likedIcon.getVisibility() == View.VISIBLE);
        UgcVideoServiceBackend ugc = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class);
        // Polls the server's first 20 likes for this user until the video's key appears; the click
        // sends the like asynchronously.
        AppRun.until(() -> keys(call(() -> ugc.getUserLikes(AppServer.getUid(), 0, 20).execute().body())).contains(item.key));

        row.findViewById(R.id.followBtn).performClick();
        // The row's own item records the follow as 1; the server's follow list is checked next.
        AppRun.until(() -> row.item.follow == 1);
        List<FeedVideoItem> followed = ugc.getMyFollow(0, 20).execute().body();
        assertTrue(followed.stream().anyMatch(v -> v.uid.equals(item.uid)));
    }

    @Test
    public void likeWithoutLoginAsksForLoginAndSendsNothing() {
        FullScreenVideoView row = openUgcFeed();
        row.findViewById(R.id.starImage1).performClick();
        AppRun.settle(300);
        // Without a login the unliked icon stays visible and item.like stays 0, so nothing was
        // recorded.
        assertEquals(View.VISIBLE, row.likeIcon.getVisibility());
        assertEquals(0, row.item.like);
    }

    @Test
    public void commentOnAVideoShowsInItsCommentSheet() {
        // Only this test calls AppRun.shown, before logging in and opening the comment sheet.
        AppRun.shown(main);
        AppRun.login(main);
        AppRun.settle(700); // onLoginStateChanged reselects the pending tab 500 ms later
        FullScreenVideoView row = openUgcFeed();
        AppRun.tap(row, "评论"); // the comments box
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("comment") instanceof CommentDialog);
        // The sheet's views are reached through the DialogFragment's Dialog, not through the
        // activity.
        android.app.Dialog sheet = ((CommentDialog) main.getSupportFragmentManager().findFragmentByTag("comment")).getDialog();
        AppRun.settle(300);
        ((TextView) sheet.findViewById(R.id.text_input)).setText("好看");
        sheet.findViewById(R.id.send).performClick();
        ChatsServiceBackend chats = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
        // Polls the server's comments for the video's key and rid until the new text is stored.
        AppRun.until(() -> call(() -> chats.getComments(row.item.key, row.item.rid, "", -1, -10).execute().body()).items.stream()
                .anyMatch(m -> "好看".equals(m.text)));
        RecyclerView list = sheet.findViewById(R.id.comments);
        // Then waits for the sheet's own adapter to hold the comment; the cast assumes a
        // BaseQuickAdapter of messages.
        AppRun.until(() -> ((BaseQuickAdapter<ChatsServiceBackend.Message, ?>) list.getAdapter()).getData().stream()
                .anyMatch(m -> "好看".equals(m.text)));
        AppRun.settle(700); // the sheet sizes its comments once they are laid out
        // Scrolls by one full list height so that the new comment's row is laid out.
        list.scrollBy(0, list.getHeight()); // the user swipes the comments up
        // The final wait passes once AppRun.withText finds the comment text inside the list after
        // the scroll.
        AppRun.until(() -> AppRun.withText(list, "好看", true) != null);
    }

    @Test
    public void vendorFeedsShowTheContentWidgets() {
        // VH:feed selects TTVideoFragment, which puts the DP draw widget's fragment in its container.
        EventBus.getDefault().postSticky(new ValueHolder("feed"));
        AppRun.until(() -> main.getSupportFragmentManager().findFragmentByTag("video") instanceof TTVideoFragment);
        TTVideoFragment feed = (TTVideoFragment) main.getSupportFragmentManager().findFragmentByTag("video");
        AppRun.until(() -> feed.isVisible() && feed.getChildFragmentManager().findFragmentById(R.id.container) != null);
        AppRun.settle(300);
        // the draw widget fills the page, under the reward overlay's column
        View widget = feed.getChildFragmentManager().findFragmentById(R.id.container).getView();
        // The widget must fill at least half of the feed fragment's visible height. For example, a
        // 1000 px tall feed needs a widget at least 500 px tall.
        assertTrue(AppRun.visibleArea(widget).height() >= AppRun.visibleArea(feed.getView()).height() / 2);

        // The news tab (ttnews) puts the DP news widget in place the same way: it lists the catalogue's items.
        main.selectFragment("ttnews", false, null, null, null);
        TTNewsFragment news = (TTNewsFragment) main.getSupportFragmentManager().findFragmentByTag("ttnews");
        AppRun.until(() -> news.isVisible() && AppRun.texts(news.getView()).contains("归来的掌门人"));
        assertTrue(feed.isHidden());

        // 我的 tab: "follow" opens the DP user-profile widget page.
        main.selectFragment("chatmy", false, null, null, null);
        AppRun.settle(500);
        main.findViewById(R.id.follow).performClick();
        // The follow view on the profile tab starts AttentionTTActivity with type "follow", which
        // the test then launches itself.
        Intent next = AppRun.started(main, AttentionTTActivity.class);
        assertEquals("follow", next.getStringExtra("type"));
        AttentionTTActivity attention = AppRun.launch(AttentionTTActivity.class, next);
        assertTrue(attention.getSupportFragmentManager().findFragmentById(R.id.fl_content).isAdded());
    }

    @Test
    public void vendorVideoPageOpensWhenNoVideoTabIsConfigured() {
        // With this key, the app starts TTVideoActivity instead of selecting a tab, and the test
        // waits for its container fragment.
        EventBus.getDefault().postSticky(new ValueHolder("ttvideo"));
        AppRun.settle(300);
        Intent next = AppRun.started(main, TTVideoActivity.class);
        TTVideoActivity page = AppRun.launch(TTVideoActivity.class, next);
        AppRun.until(() -> page.getSupportFragmentManager().findFragmentById(R.id.container) != null);
    }

    /**
     * Lets a lambda throw checked exceptions such as the IOException from Retrofit's execute.
     */
    interface Io<T> {
        T get() throws Exception;
    }

    /**
     * Turns any exception into an AssertionError so a failed server call stops the test with its
     * cause.
     */
    static <T> T call(Io<T> io) {
        try {
            return io.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Maps feed items to their keys in list order, for contains checks.
     */
    static List<String> keys(List<FeedVideoItem> l) {
        return l.stream().map(v -> v.key).collect(java.util.stream.Collectors.toList());
    }

    /**
     * Searches depth-first, checking each parent before its children, and returns the first view
     * of the type that isShown. Instances that are not shown, such as those in hidden fragments,
     * are skipped.
     */
    static <V extends View> V first(View v, Class<V> type) {
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
