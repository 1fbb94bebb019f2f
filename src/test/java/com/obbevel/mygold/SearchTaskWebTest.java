/*
 * Runs the timed reading task from the home tab's row. The test captures the row's intent and
 * shortens its interval before launching SearchTaskWebActivity itself. It then drives the page by
 * calling the WebView's chrome client with 100 % progress, and reads the activity's taskStartTime
 * and requesting fields to follow the count. Real Thread.sleep calls are needed between loads,
 * because the activity measures wall-clock time and Robolectric's looper clock does not advance
 * it.
 */
package com.obbevel.mygold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.obbevel.jinmiao.AppRun;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.HomeTasksTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The timed reading task (row 阅读赚金币 → SearchTaskWebActivity): the count starts with the second page the
 * user opens and pays once the interval has passed. No web engine runs here, so the test sends the page-loaded
 * progress the engine would send.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTaskWebTest {

    @Test
    public void readingPaysOnlyAfterTheIntervalOnAnOpenedPage() {
        MainActivityV2 main = HomeTasksTest.openHome();
        HomeTasksTest.clickRow(main, "阅读赚金币");
        Intent row = shadowOf(main).getNextStartedActivity();
        // The row always sends 10. Changing the extra on the captured intent before launch makes
        // the activity read 1 instead.
        assertEquals(10, row.getIntExtra("interval", 0));
        row.putExtra("interval", 1); // the row's 10 s shortened to 1 s: the page counts wall-clock time
        SearchTaskWebActivity page = AppRun.launch(SearchTaskWebActivity.class, row);
        assertEquals("阅读赚金币", ((TextView) page.findViewById(R.id.title)).getText().toString());
        WebView web = webView(page.getWindow().getDecorView());

        loaded(web); // the task page itself: arms the count only
        AppRun.settle(3000);
        // taskStartTime stays at 0x01 after the first load and 3 s of settling, and no request has
        // been sent.
        assertEquals(0x01, page.taskStartTime);
        assertTrue(!page.requesting);

        loaded(web); // a page opened within 5 s of the start does not start the count either
        assertEquals(0x01, page.taskStartTime);
        // 5200 ms clears the 5 s window after the start, with 200 ms to spare, so the next load
        // counts as one the user opened.
        sleep(5200);
        loaded(web); // a page the user opened later: the count starts
        assertTrue(page.taskStartTime > 0x01);
        // 1100 ms passes the 1 s interval; the test then polls until the note shows the balance
        // text that follows payment.
        sleep(1100);
        AppRun.until(() -> ((TextView) page.findViewById(R.id.note)).getText().toString().startsWith("余额"));
        assertTrue(page.requesting); // done: no second request from this page
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is turned into a test failure instead of letting the test continue
            // early with too little time passed.
            throw new AssertionError(e);
        }
    }

    private static void loaded(WebView web) {
        // Calls the chrome client registered by the activity directly, with progress 100, which
        // the test treats as a finished page load.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
    }

    /**
     * Searches depth-first in child order and returns the first WebView found, or null if the tree
     * has none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
