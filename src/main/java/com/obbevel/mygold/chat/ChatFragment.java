/*
 * Shows a paged list of chat entries under a profile header, keeps the list current from incoming
 * chat messages, and turns taps into EventBus events. loadChatEnters fetches pages of ten from
 * ChatsServiceBackend and passes each reply to updateChatEnters. That method fills both header
 * views, then replaces, appends or merges list rows. The loading flag allows one request at a
 * time, firstLoad makes the next reply merge instead of replace, and messagePending with the
 * Handler collapses bursts of ChatMessage events into one delayed reload.
 * AppServer.isDuoduoVersion decides where the header and search button live, and how chat messages
 * update the list.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.HelpActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BaseFragment;
import com.tencent.mmkv.MMKV;

import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.ApiCallback;
import app.util2.ScreenUtils;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;
import app.net.RewardHelper;
import app.event.ListItem;
import app.event.ValueHolder;
import app.event.SessionOptions;
import app.event.LoginState;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;


import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.google.common.base.Strings;
import com.google.common.collect.Iterators;
import retrofit2.Call;
import retrofit2.Response;

public class ChatFragment extends BaseFragment implements Refreshable {
    public SwipeRefreshLayout swipeLayout;
    public View rootView;
    public View headerView;
    public View smallHeaderView;

    public RecyclerView recyclerView;
    public QuickAdapter adapter;
    /**
     * Set by postChatEvent and cleared by the next updateChatEnters, so exactly one reply after a
     * chat message is merged into the list. If that reload is skipped because a request is already
     * running, the flag stays set and the running request's reply does the merge.
     */
    public boolean firstLoad = false;
    /**
     * True from enqueueing a getChatEnters call until the end of its callback; while set, further
     * loadChatEnters calls send no request.
     */
    public boolean loading = false;
    /**
     * Set when a delayed postChatEvent is scheduled and cleared when it runs or the view is
     * destroyed; chat messages arriving while it is set are dropped, not queued.
     */
    public boolean messagePending = false;

    /**
     * Created once in onCreateView, so the delayed postChatEvent runs on the thread that built the
     * view; onDestroyView empties its queue.
     */
    public Handler handler;
    /**
     * Copied from each successful reply; both button1 handlers show it in a dialog only when it is
     * non-empty.
     */
    public String abortText;

    /**
     * Adapter bound to list_item_chat_enter with load-more support; addLoadMoreModule builds the
     * module that getLoadMoreModule later returns.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.ChatEnter, BaseViewHolder> implements LoadMoreModule {
        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(BaseViewHolder helper, ChatsServiceBackend.ChatEnter item) {
            // Clearing the picture first matters because view holders are reused; without it, an
            // entry with no image would keep the bitmap of whatever row last used this holder.
            ImageView v = helper.getViewOrNull(R.id.image);
            v.setImageDrawable(null);

            if (!Strings.isNullOrEmpty(item.image)) {
                NetworkConfig.getPicasso().load(item.image).into(v);
            }
            // The crown view is set on every bind in both directions, again so a recycled holder
            // keeps no earlier row's state.
            if (item.owner) {
                helper.setVisible(R.id.king, true);
            } else  {
                helper.setVisible(R.id.king, false);
            }
            // A null or empty count hides the badge and clears its text; any other value, such as
            // "3", is shown as given.
            if (Strings.isNullOrEmpty(item.count)) {
                helper.setVisible(R.id.count, false);
                helper.setText(R.id.count, "");
            } else  {
                helper.setVisible(R.id.count, true);
                helper.setText(R.id.count, item.count);
            }
            ((TextView)helper.getViewOrNull(R.id.title)).setText(Html.fromHtml(Strings.nullToEmpty(item.title)));
            ((TextView)helper.getViewOrNull(R.id.desc)).setText(Html.fromHtml(Strings.nullToEmpty(item.desc)));
            helper.setText(R.id.time, item.time);
        }

        public QuickAdapter() {
            super(R.layout.list_item_chat_enter);
        }
    }

    /**
     * Runs on the Handler after the delay chosen in onChatMessage. It reopens the gate for the
     * next message, marks the coming reply for merging, requests the first page, and posts a
     * sticky ListItem so subscribers that register later still receive it.
     */
    private void postChatEvent(ChatMessage msg) {
        messagePending = false;

        firstLoad = true;
        loadChatEnters(false);

        // Fields are mapped as follows: icon into total, title and desc into title and subtitle, a
        // fixed "chat" into content, roomType into footer, and roomId into badge.
        ListItem item = new ListItem();
        item.total = msg.icon;
        item.title = msg.title;
        item.subtitle = msg.desc;
        item.content = "chat";
        item.footer = msg.roomType;
        item.badge = msg.roomId;

        List<ChatsServiceBackend.ChatEnter> data = adapter.getData();

        EventBus.getDefault().postSticky(item);
    }

    /**
     * Does nothing while hidden; otherwise it calls setLightMode with false and clears the
     * fullscreen flag so the status bar is shown over this screen.
     */
    public void showStatusBar() {
        if (isHidden()) return;

        StatusBarUtils.setLightMode(getActivity(), false);
        getActivity().getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
    }

    /**
     * Asks the server to delete the conversation for roomType and roomId. Any message in the reply
     * is toasted whatever its error value, and the matching row is removed locally only when error
     * is 0.
     */
    public final void deleteChat(String roomType, String roomId) {
        ChatsServiceBackend.DeleteChatReq req = new ChatsServiceBackend.DeleteChatReq();
        req.roomId = roomId;
        req.roomType = roomType;
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).delChat(req)
                .enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(getActivity()) {
                    @Override
                    public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                        ToastUtils.show(ChatFragment.this.getActivity(),  "网络异常，请稍后再试");
                    }

                    @Override
                    public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            ToastUtils.show(ChatFragment.this.getActivity(),  "网络异常，请稍后再试");
                        } else  {
                            if (!Strings.isNullOrEmpty(response.body().message))
                                ToastUtils.show(ChatFragment.this.getActivity(), response.body().message);

                            if (response.body().error == 0) {
                                // Matching uses the same rule as updateChatEnter: action "chat",
                                // param0 equal to roomType and param1 equal to roomId, with null
                                // ids read as empty strings. indexOf gives -1 when no row matches,
                                // for example after a refresh already dropped it, and then nothing
                                // is removed.
                                int index = Iterators.indexOf(adapter.getData().iterator(),
                                        e -> e != null
                                                && "chat".equals(e.action)
                                                && Strings.nullToEmpty(roomType).equals(e.param0) && Strings.nullToEmpty(roomId).equals(e.param1));
                                if (index >= 0) {
                                    adapter.remove(index);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fetches one page of ten entries. With more false, the offset is 0 and the reply replaces or
     * merges the list. With more true, the offset is the current row count, so with 25 rows loaded
     * the call asks for entries from 25 onward and the reply is appended.
     */
    public final void loadChatEnters(boolean more) {
        // A call made while another request is in flight is dropped. A load-more call also ends
        // the load-more state, so its spinner does not wait for a reply that this call will not
        // produce.
        if (loading)  {
            if (more) {
                adapter.getLoadMoreModule().loadMoreEnd(true);
            }
            return;
        }

        // Set before enqueueing and cleared at the end of both the failure and the response
        // callback.
        loading = true;
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getChatEnters(more ? adapter.getData().size() : 0, 10)
                .enqueue(new ApiCallback<ChatsServiceBackend.GetChatEntersRes>(getActivity()) {
                    @Override
                    public void onFailure(Call<ChatsServiceBackend.GetChatEntersRes> call, Throwable t) {
                        if (more) {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                        // The pull-to-refresh spinner is stopped on every outcome, including
                        // load-more calls that never started it.
                        swipeLayout.setRefreshing(false);
                        ToastUtils.show(ChatFragment.this.getActivity(),  "网络异常，请稍后再试");
                        loading = false;
                    }

                    @Override
                    public void onResponse(Call<ChatsServiceBackend.GetChatEntersRes> call, Response<ChatsServiceBackend.GetChatEntersRes> response) {
                        ChatsServiceBackend.GetChatEntersRes res = response.body();

                        swipeLayout.setRefreshing(false);
                        if (!response.isSuccessful() || res == null) {
                            if (more) {
                                adapter.getLoadMoreModule().loadMoreFail();
                            }

                            // A 401 reply gets no toast here, unlike other failed replies.
                            if (response.code() != 401)
                                ToastUtils.show(ChatFragment.this.getActivity(),  "网络异常，请稍后再试");
                        } else  {
                            // abortText is saved before the list update, so the header buttons
                            // already see the new text.
                            abortText = res.abortText;
                            updateChatEnters(res, more);
                            // A non-empty action in the reply is posted as a ValueHolder with its
                            // two params, which is the same event shape that item taps post.
                            if (!Strings.isNullOrEmpty(res.action)) {
                                EventBus.getDefault().post(new ValueHolder(res.action, res.param0, res.param1));
                            }
                        }
                        loading = false;
                    }
                });
    }

    /**
     * Used when isDuoduoVersion is true. The matching chat row is replaced by a fresh entry at
     * position 0, carrying the message's title, desc and time and an unread count one higher. When
     * no row matches, it falls back to reloading the first page.
     */
    public final void updateChatEnter(ChatMessage msg) {
        List<ChatsServiceBackend.ChatEnter> data = adapter.getData();
        Iterator<ChatsServiceBackend.ChatEnter> iter = data.iterator();
        boolean hasItem = false;
        // index counts the rows before the match, so it is the data position that remove expects.
        int index = 0;
        while (iter.hasNext()) {
            ChatsServiceBackend.ChatEnter i = iter.next();
            if ("chat".equals(i.action) && Strings.nullToEmpty(msg.roomType).equals(i.param0)
                    && Strings.nullToEmpty(msg.roomId).equals(i.param1)) {

                hasItem = true;
                ChatsServiceBackend.ChatEnter newI = new ChatsServiceBackend.ChatEnter();

                // This label stays when microtime is null or not a number, because Long.valueOf
                // throws and the empty catch keeps it. Otherwise Date reads microtime as
                // milliseconds and it is shown as HH:mm in GMT+8, so 0 shows as 08:00.
                String timStr = "刚刚";
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINESE);
                    TimeZone tz = TimeZone.getTimeZone("GMT+8:00");
                    sdf.setTimeZone(tz);
                    timStr = sdf.format(new Date(Long.valueOf(msg.microtime)));
                } catch (Exception e) {}

                newI.time = timStr;
                newI.desc = msg.desc;
                // The count goes from empty to "1", or from "3" to "4". A non-integer count makes
                // Integer.valueOf throw here, outside the try.
                if (Strings.isNullOrEmpty(i.count)) {
                    newI.count = "1";
                } else  {
                    newI.count = String.valueOf(Integer.valueOf(i.count) + 1);
                }
                // Image, action, type, params and owner are copied from the old row, so the new
                // row still matches later messages and taps.
                newI.image = i.image;
                newI.title = msg.title;
                newI.action = i.action;
                newI.type = i.type;
                newI.param0 = i.param0;
                newI.param1 = i.param1;
                newI.owner = i.owner;

                // Removing and re-adding moves the row to the top before a full redraw. Because
                // the list has changed under the iterator, the loop must break here rather than
                // call next again.
                adapter.remove(index);
                adapter.addData(0, newI);
                adapter.notifyDataSetChanged();

                break;
            }
            index++;
        }

        if (!hasItem) {
            loadChatEnters(false);
        }
    }

    /**
     * Fills the header and small header from the reply. It then chooses one of three list updates:
     * a merge after a chat message, an append for load-more, or a replacement for a first-page
     * load.
     */
    public final void updateChatEnters(ChatsServiceBackend.GetChatEntersRes res, boolean more) {
        List<ChatsServiceBackend.ChatEnter> items = res.items;

        ((TextView) headerView.findViewById(R.id.name)).setText(Strings.nullToEmpty(res.name));
        ImageView avatarView = headerView.findViewById(R.id.avatar);

        // The avatar is loaded only when the URL is non-empty; an empty one leaves whatever image
        // the view already had.
        if (!Strings.isNullOrEmpty(res.avatar)) {
            NetworkConfig.getPicasso().load(res.avatar).into(avatarView);
        }

        ImageView smallAvatarView = smallHeaderView.findViewById(R.id.avatar);

        if (!Strings.isNullOrEmpty(res.avatar)) {
            NetworkConfig.getPicasso().load(res.avatar).into(smallAvatarView);
        }

        ((TextView) headerView.findViewById(R.id.uid)).setText(Strings.nullToEmpty(res.uid));
        ((TextView) smallHeaderView.findViewById(R.id.score)).setText(Strings.nullToEmpty(res.scoreText));
        ((TextView) headerView.findViewById(R.id.score)).setText(Strings.nullToEmpty(res.scoreText));
        ((ProgressBar)headerView.findViewById(R.id.progress)).setProgress(res.progress);
        ((TextView) headerView.findViewById(R.id.lv_text)).setText(Strings.nullToEmpty(res.level));
        ((TextView) smallHeaderView.findViewById(R.id.lv_text)).setText(Strings.nullToEmpty(res.level));

        ((TextView) smallHeaderView.findViewById(R.id.money)).setText(Strings.nullToEmpty(res.money));
        ((TextView) headerView.findViewById(R.id.money)).setText(Strings.nullToEmpty(res.money));

        // After a chat message, merge the chat entries into the current list instead of replacing it
        if (firstLoad) {
            firstLoad = false;
            // Only entries with action "chat" take part. A reply row whose param0 and param1 match
            // a listed row overwrites that row's time, desc, count, image and title in place, and
            // a reply row with no match is inserted at the top. Listed rows missing from the reply
            // stay, and a null items list changes nothing.
            Iterator<ChatsServiceBackend.ChatEnter> iter = items == null ? Collections.emptyIterator() : items.iterator();
            while (iter.hasNext()) {
                ChatsServiceBackend.ChatEnter i = iter.next();

                if ("chat".equals(i.action)) {
                    Iterator<ChatsServiceBackend.ChatEnter> iter1 = adapter.getData().iterator();
                    boolean hasItem = false;
                    while (iter1.hasNext()) {
                        ChatsServiceBackend.ChatEnter j = iter1.next();

                        if ("chat".equals(j.action) && Strings.nullToEmpty(i.param0).equals(j.param0) && Strings.nullToEmpty(i.param1).equals(j.param1)) {
                            hasItem = true;
                            j.time = i.time;
                            j.desc = i.desc;
                            j.count = i.count;
                            j.image = i.image;
                            j.title = i.title;
                            break;
                        }

                    }

                    if (!hasItem) {
                        adapter.addData(0, i);
                    }
                }
            }

            // A merge that arrives on a load-more call ends that load-more instead of appending a
            // page.
            if (more) adapter.getLoadMoreModule().loadMoreEnd(true);

            adapter.notifyDataSetChanged();

        } else if (more) {
            // A null or empty page marks the end of the list; otherwise the page is appended and
            // load-more is marked complete so it can fire again.
            if (items == null || items.isEmpty()) {
                adapter.getLoadMoreModule().loadMoreEnd(true);
            } else  {
                adapter.addData(res.items);
                adapter.getLoadMoreModule().loadMoreComplete();
            }
        } else  {
            // A first-page load replaces every row with the reply's items.
            adapter.setNewData(res.items);
        }
    }

    /**
     * Runs on the main thread for each ChatMessage posted to EventBus, and is ignored when not
     * logged in. With isDuoduoVersion the list is patched at once; otherwise rooms flagged in MMKV
     * under the "rooom_silent:" key prefix are skipped, and other messages go through a delayed
     * reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessage(ChatMessage msg) {
        if (!AppServer.hasBaseLogged()) return;

        if (AppServer.isDuoduoVersion()) {
            if (AppServer.hasBaseLogged())
                updateChatEnter(msg);
            return;
        }

        MMKV kv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
        if (kv.getBoolean("rooom_silent:" + msg.roomId, false)) return;

        // Only the first message of a burst schedules work. Later ones are dropped until
        // postChatEvent runs, since that single reload fetches the current list from the server.
        if (messagePending) return;

        messagePending = true;

        // The delay is elapsedRealtime mod 3000 plus 2000, so it falls between 2000 and 4999 ms;
        // at 123456 ms since boot it is 456 plus 2000, which is 2456 ms.
        handler.postDelayed(() -> postChatEvent(msg), SystemClock.elapsedRealtime() % 3000 + 2000);
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat_main, container,false);

        // The Handler is kept if the view is recreated, so it is not built again.
        if (handler == null) handler = new Handler();

        swipeLayout = rootView.findViewById(R.id.swipeLayout);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        headerView = inflater.inflate(R.layout.fragment_chat_main_header, recyclerView,false);
        smallHeaderView = rootView.findViewById(R.id.small_header);
        adapter = new QuickAdapter();

        if (AppServer.isDuoduoVersion()) {
            adapter.addChildClickViewIds(R.id.image_box);
        }

        // Load-more is enabled before the adapter is attached, and it is kept from firing while
        // the first page does not fill the screen.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // The header joins the list only when isDuoduoVersion is false; the scroll listener below
        // toggles the small header only in that case too.
        if (!AppServer.isDuoduoVersion()) {
            adapter.addHeaderView(headerView);
        }

        // A long press offers a single delete option, and only to logged-in users on "chat" rows.
        // It returns true in every case, which consumes the press so no item click follows.
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (!AppServer.hasBaseLogged()) return true;

                ChatsServiceBackend.ChatEnter item = (ChatsServiceBackend.ChatEnter) adapter.getItem(position);
                if (!"chat".equals(item.action)) return true;

                String[] items = new String[] {"删除对话"};
                BottomMenu.show((AppCompatActivity) getActivity(), items, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int position) {
                        if ("删除对话".equals(text)) {
                            deleteChat(item.param0, item.param1);
                        }
                    }
                });

                return true;
            }
        });

        // Every row tap posts the row's action and params as a ValueHolder.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChatsServiceBackend.ChatEnter item = (ChatsServiceBackend.ChatEnter) adapter.getItem(position);
                EventBus.getDefault().post(new ValueHolder(item.action, item.param0, item.param1));
            }
        });

        if (AppServer.isDuoduoVersion()) {
            // For a tap on the image box of a row whose param0 is "user", this posts "user_home"
            // with param1; every other child tap falls back to the row's own action.
            adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                    ChatsServiceBackend.ChatEnter item = (ChatsServiceBackend.ChatEnter) adapter.getItem(position);
                    if (view.getId() == R.id.image_box && "user".equals(item.param0)) {
                        EventBus.getDefault().post(new ValueHolder("user_home", item.param1));
                    } else {
                        EventBus.getDefault().post(new ValueHolder(item.action, item.param0, item.param1));
                    }
                }
            });
        }

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // The load-more trigger asks for the next page, offset by the current row count.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadChatEnters(true);
            }
        });

        // Thresholds are converted from dp to pixels; the small header appears once the list
        // scrolls past 60 dp, which is 180 px at density 3.0.
        float topScrollByY = ScreenUtils.dpToPxF(getContext(), 60);
        final float bottomScrollByY = ScreenUtils.dpToPxF(getContext(), 170);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!AppServer.isDuoduoVersion()) {
                    // The offset is measured from the top of the content, header included, so it
                    // reaches the threshold as the large header scrolls away.
                    int offsetY = recyclerView.computeVerticalScrollOffset();
                    if (offsetY > topScrollByY) {
                        smallHeaderView.setVisibility(View.VISIBLE);
                    } else {
                        smallHeaderView.setVisibility(View.GONE);
                    }
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });

        rootView.findViewById(R.id.more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });

        headerView.findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });

        // Avatar taps in either header open the login options when not logged in, and post "my"
        // otherwise.
        smallHeaderView.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                } else {
                    EventBus.getDefault().post(new ValueHolder("my"));
                }
            }
        });

        headerView.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                } else {
                    EventBus.getDefault().post(new ValueHolder("my"));
                }
            }
        });

        smallHeaderView.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                } else {
                    EventBus.getDefault().post(new ValueHolder("my"));
                }
            }
        });

        // button1 in both headers shows the abortText from the last reply in a dialog; before any
        // reply has set it, a tap does nothing.
        headerView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Strings.isNullOrEmpty(abortText)) {
                    MessageDialog.show((AppCompatActivity) getActivity(), "提示", abortText)
                            .setMessageTextInfo(new TextInfo().setFontSize(Gravity.CENTER).setFontColor(getResources().getColor(R.color.main_color)));
                }
            }
        });

        smallHeaderView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Strings.isNullOrEmpty(abortText)) {
                    MessageDialog.show((AppCompatActivity) getActivity(), "提示", abortText)
                            .setMessageTextInfo(new TextInfo().setFontSize(Gravity.CENTER).setFontColor(getResources().getColor(R.color.main_color)));
                }
            }
        });

        // button2 in both headers posts "withdraw" for logged-in users and the login options
        // otherwise.
        headerView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                } else {
                    EventBus.getDefault().post(new ValueHolder("withdraw"));
                }
            }
        });

        smallHeaderView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                } else {
                    EventBus.getDefault().post(new ValueHolder("withdraw"));
                }
            }
        });

        // The search button is taken from the list header when it is shown, and from the root view
        // when isDuoduoVersion leaves the header out.
        if (!AppServer.isDuoduoVersion()) {
            headerView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ValueHolder("search_rooms"));
                }
            });
        } else  {
            rootView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ValueHolder("search_rooms"));
                }
            });
        }

        // The first load starts as soon as the view is built; if onResume then calls refresh while
        // it is still in flight, the loading flag drops that second call.
        refresh();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops any pending postChatEvent so it cannot touch the destroyed views. Clearing
        // messagePending lets messages schedule again once a new view exists; a flag left set
        // would block them all.
        handler.removeCallbacksAndMessages(null);
        messagePending = false;
        super.onDestroyView();
    }

    /**
     * Showing the fragment again restores the status bar and reloads the first page; hiding it
     * does nothing extra.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showStatusBar();
            loadChatEnters(false);
        }
    }

    /**
     * After the base class handles the login state, the first page is reloaded.
     */
    @Override
    public void onLogin(LoginState s) {
        super.onLogin(s);
        loadChatEnters(false);
    }

    /**
     * Refreshes only while visible, and uploads ad records through RewardHelper only when logged
     * in.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            showStatusBar();
            refresh();

            if (AppServer.hasBaseLogged()) {
                RewardHelper.uploadAdRecords(getActivity());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Entry point for Refreshable and pull-to-refresh; it always loads the first page.
     */
    @Override
    public void refresh() {
        loadChatEnters(false);
    }
}
