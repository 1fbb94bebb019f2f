/*
 * Runs a timed browsing task in a web view and reports it to the backend once enough active time
 * has passed. The web fragment's progress listener arms the count and then starts it, and the
 * touch dispatcher pushes the idle deadline forward. A one-second handler loop started in onStart
 * compares the counted time against the interval from the intent, then posts a completion request.
 * These callbacks share the timing fields, and onStop removes the loop so counting halts while the
 * screen is hidden.
 */
package com.obbevel.mygold;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.SearchTaskServiceBackend;

import app.util2.NetworkConfig;
import app.util2.TimeUtils;
import app.util2.ApiCallback;
import app.util2.ToastUtils;
import com.google.common.base.Strings;
import com.orhanobut.logger.Logger;
import retrofit2.Call;
import retrofit2.Response;


public class SearchTaskWebActivity extends BaseActivity {

    public String searchWord;
    /**
     * Required counted time in milliseconds, from the "interval" extra in seconds; the default 30
     * gives 30000.
     */
    public int intervalMillis;
    /**
     * Idle time taken off the clock: grows by 1000 per loop tick while the idle deadline has
     * passed, and is reset to 0 when a count starts.
     */
    public int pauseMillis;

    public WebViewFragment webFragment;
    public String pageTitle;
    public Handler handler;
    /**
     * Time of creation or of the last onStart; full loads finishing within 5 s of it don't start
     * the count.
     */
    public long pageStartTime = 0;
    /**
     * 0 before any full load, 1 as the armed sentinel, otherwise the clock time at which the count
     * started.
     */
    public long taskStartTime = 0;
    /**
     * Counting stops at this time unless a touch moves it; set to now plus 15000 ms (10 * 1500) on
     * a start or a touch.
     */
    public long idleDeadline = 0;
    /**
     * Blocks new requests while one is in flight, and stays true after the backend reports the
     * task done, so no later request is sent.
     */
    public boolean requesting = false;
    public boolean noteShown = true;
    public Call<SearchTaskServiceBackend.CompleteRes> completeCall;

    /**
     * Keeps the shown title when the page gives none, but still stores the raw value, so the
     * completion request carries the page's own title, which may be null or empty.
     */
    private void updateTitle(TextView titleTV, String title) {
        if (!Strings.isNullOrEmpty(title)) {
            titleTV.setText(title);
        }
        this.pageTitle = title;
    }


    private void onProgressChanged(int p) {
        //run task
        if (p == 100) {
            // The first full load only arms the sentinel, so the initial page never starts a
            // count; only later loads can.
            if (this.taskStartTime == 0) {
                this.taskStartTime = 0x01;
            } else {
                long t = TimeUtils.now();
                // Every later full load more than 5 s past pageStartTime restarts the count from
                // now, discarding any time already counted.
                if (t > this.pageStartTime + 5 * 1000) {
                    this.taskStartTime = TimeUtils.now();
                    this.idleDeadline = TimeUtils.now() + 10 * 1500;
                    this.pauseMillis = 0;
                    Logger.d("SearchTask:start" + this.taskStartTime);
                }
            }
        }
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * Mirrors the back key: steps back through web history first and closes only when there is
     * none.
     */
    private void onBackClick(View v) {
        if (webFragment.canGoBack()) {
            webFragment.goBack();
        } else {
            finish();
        }
    }

    public final void checkTaskProgress() {
        long now = TimeUtils.now();
        // Once idle past the deadline, each tick adds 1000 to the pause, so now minus pause stays
        // near the deadline instead of advancing.
        if (now > this.idleDeadline) {
            this.pauseMillis += 1000;
            //pause other counting
            Logger.d("SearchTask:pause:" + this.pauseMillis / 1000);
        }

        // Example with a 30000 ms interval: start at 0, deadline 15000; with no touch until 20000
        // the pause is near 5000 and the count near 15000; a tap then sets the deadline to 35000,
        // and near 35000 now minus pause reaches 30000, meeting the check below. This value is
        // only logged.
        long currentCountMillis = Math.min(this.idleDeadline, now - this.pauseMillis) - this.taskStartTime;
        Logger.d("SearchTask:timer:" + (currentCountMillis - (long) intervalMillis) / 1000);
        // A start time above 1 excludes the unarmed and sentinel states, so only a started count
        // can trigger a request.
        if (!this.requesting && this.taskStartTime > 0x01 && Math.min(this.idleDeadline, now - (long) this.pauseMillis) >= this.taskStartTime + (long) this.intervalMillis) {
            Logger.d("SearchTask:timeok");
            this.requesting = true;
            SearchTaskServiceBackend.CompleteReq req = new SearchTaskServiceBackend.CompleteReq();
            req.word = this.searchWord;
            req.title = this.pageTitle;
            req.url = this.webFragment.getCurrentUrl();
            completeCall = NetworkConfig.getApiRetrofit().create(SearchTaskServiceBackend.class).completePage(req);
            completeCall.enqueue(new ApiCallback<SearchTaskServiceBackend.CompleteRes>(this) {
                @Override
                public void onResponse(Call<SearchTaskServiceBackend.CompleteRes> call, Response<SearchTaskServiceBackend.CompleteRes> rsp) {
                    requesting = false;
                    if (!rsp.isSuccessful() || rsp.body() == null) {
                        Logger.d("SearchTask:requestfailed");
                    } else {
                        SearchTaskServiceBackend.CompleteRes res = rsp.body();
                        if (!Strings.isNullOrEmpty(res.desc)) {
                            TextView note = SearchTaskWebActivity.this.findViewById(R.id.note);
                            note.setText(Html.fromHtml(res.desc));
                            noteShown = true;
                            SearchTaskWebActivity.this.findViewById(R.id.noteContainer).animate().alpha(1f).setDuration(200).start();
                        }
                        // A done task leaves requesting true, which ends all further requests from
                        // this screen.
                        if (res.done) {
                            requesting = true;
                        } else {
                            // Back to the sentinel so the count restarts on the next qualifying load.
                            taskStartTime = 0x01;
                        }
                        Logger.d("SearchTask:requestok");
                        ToastUtils.showReward(SearchTaskWebActivity.this, res.message, res.reward);

                    }
                }

                @Override
                public void onFailure(Call<SearchTaskServiceBackend.CompleteRes> call, Throwable t) {
                    // Clearing the flag lets the next tick retry, since the counted time still
                    // meets the check.
                    requesting = false;
                    Logger.d("SearchTask:requestfailed");
                }

            });
        }

        // Re-posts itself each second; onStop clears the chain and onStart begins a new one.
        this.handler.postDelayed(() -> checkTaskProgress(), 1000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the release of a touch counts as activity; the super call keeps normal touch
        // handling either way.
        if (ev.getAction() == MotionEvent.ACTION_UP) {

            //发生点击事件时，将计时截止时间延后15秒
            this.idleDeadline = TimeUtils.now() + 10 * 1500;
            //同时隐藏帮助文案
            if (noteShown) {
                noteShown = false;
                findViewById(R.id.noteContainer).animate().alpha(0f).setDuration(200).start();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_task_web);
        this.webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webviewFragment);
        this.webFragment.hideHeaderViews();
        this.webFragment.loadUrl(getIntent().getStringExtra("url"));
        this.handler = new Handler();

        TextView note = findViewById(R.id.note);
        note.setText(Html.fromHtml(Strings.nullToEmpty(getIntent().getStringExtra("note"))));

        intervalMillis = getIntent().getIntExtra("interval", 30) * 1000;
        //title:
        searchWord = getIntent().getStringExtra("word");
        TextView title = findViewById(R.id.title);
        title.setText(Strings.nullToEmpty(getIntent().getStringExtra("title")));
        pageStartTime = TimeUtils.now();
        // Page titles feed pageTitle for the completion request, and load progress drives arming
        // and starting the count.
        this.webFragment.setTitleListener((titleStr) -> updateTitle(title, titleStr));
        this.webFragment.setProgressListener((p) -> onProgressChanged(p));

        findViewById(R.id.img_close).setOnClickListener(v -> onCloseClick(v));
        findViewById(R.id.img_back).setOnClickListener(v -> onBackClick(v));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the web history first and defers to the default handling only when there is
        // none; any exception is printed and the key is consumed by returning true.
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    if (this.webFragment.canGoBack()) {
                        this.webFragment.goBack();
                        return true;
                    }
                    return super.onKeyDown(keyCode, event);
                }
                default:
                    return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }



    @Override
    public void onStart() {
        super.onStart();
        // Resetting here means a load finishing within 5 s of returning to the screen doesn't
        // restart the count.
        this.pageStartTime = TimeUtils.now();
        this.handler.postDelayed(() -> checkTaskProgress(), 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes every pending tick, which stops the loop until the next onStart.
        this.handler.removeCallbacksAndMessages(null);
    }
}
