/*
 * Shows a scrollable home list of server-supplied entries under a profile header that gives way to
 * a compact header on scroll, and turns taps into EventBus events for other components to route.
 * Loading goes through requestChatEnters, which fetches a page over Retrofit and hands it to
 * renderChatEnters to fill both headers and the adapter. Refresh, resume, login and
 * pull-to-refresh all start it. Incoming ChatMessage events either rewrite the matching chat row
 * directly or, after a short delay, post a sticky notification and reload with merging. The fields
 * loading, needReload, notifyPending and abortText carry state between these callbacks.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.HelpActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.TasksServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import com.tencent.mmkv.MMKV;

import app.event.ListItem;
import app.event.LoginState;
import app.event.SessionOptions;
import app.event.ValueHolder;
import app.net.RewardHelper;
import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.Refreshable;
import app.util2.ScreenUtils;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;



import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.MessageDialog;
import com.google.common.base.Strings;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import retrofit2.Call;
import retrofit2.Response;

public class HomeFragment extends BaseFragment implements Refreshable
{
    /**
     * Binds ChatEnter rows with two layouts: entries whose type is "sign" get the withdraw layout
     * with five packet slots, and all others get the chat task layout.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.ChatEnter, BaseViewHolder>
    {
        @Override
        public void convert(@NotNull BaseViewHolder helper, ChatsServiceBackend.ChatEnter item)
        {
            // Every row gets the shared icon, badge, time and text fields; only "sign" rows go on
            // to fill packets, because only their layout holds the packet views.
            convertContent(helper, item);
            if ("sign".equals(item.type))
            {
                convertPackets(helper, item);
            }
        }

        /**
         * Fills the shared parts of a row from item; rows are recycled, so each field is set or
         * cleared on every call rather than only when a value is present.
         */
        public void convertContent(@NotNull BaseViewHolder helper, @NotNull ChatsServiceBackend.ChatEnter item)
        {
            ImageView imageView = helper.getViewOrNull(R.id.image);
            // Each bind starts at 50dp, so a row that earlier showed a 60dp Lottie animation
            // shrinks back.
            ViewUtils.setSize(imageView, ScreenUtils.dp2px(50), ScreenUtils.dp2px(50));
            if (imageView != null)
            {
                // Clearing first keeps a recycled row from showing the previous item's picture
                // when item.image is empty or a remote load is still pending.
                imageView.setImageDrawable(null);
                if (!Strings.isNullOrEmpty(item.image))
                {
                    // Known keywords map to bundled mipmaps and anything else is treated as an
                    // address to load, e.g. "video" shows the tiktok mipmap while an image URL
                    // goes to Picasso.
                    if ("redpacket".equals(item.image))
                    {
                        helper.setImageResource(R.id.image, (R.mipmap.cps_food));
                    }
                    else if ("gua".equals(item.image))
                    {
                        helper.setImageResource(R.id.image, (R.mipmap.cps_coupon));
                    }
                    else if ("video".equals(item.image))
                    {
                        helper.setImageResource(R.id.image, (R.mipmap.tiktok));
                    }
                    else if ("answer".equals(item.image))
                    {
                        helper.setImageResource(R.id.image, (R.mipmap.easy));
                    }
                    else if ("game".equals(item.image))
                    {
                        helper.setImageResource(R.id.image, (R.mipmap.game2));
                    }
                    else if ("help".equals(item.image))
                    {
                        helper.setImageResource(R.id.image, (R.mipmap.icon_help));
                    }
                    else if ("idcard".equals(item.image))
                    {
                        helper.setImageResource(R.id.image, (R.mipmap.icon_red_warning));
                    }
                    else if (item.image.endsWith(".json") && imageView instanceof LottieAnimationView)
                    {
                        ViewUtils.setSize(imageView, ScreenUtils.dp2px(60), ScreenUtils.dp2px(60));
                        ((LottieAnimationView) imageView).setAnimationFromUrl(item.image);
                    }
                    else
                    {
                        NetworkConfig.getPicasso().load(item.image).into(imageView);
                    }
                }
            }
            // style picks the badge background: 0, 1 and 2 each have a drawable, and any other
            // value leaves the background unchanged.
            if (item.style == 0)
            {
                helper.setBackgroundResource((R.id.count), (R.drawable.notify_message_button));
            }
            else if (item.style == 1)
            {
                helper.setBackgroundResource((R.id.count), (R.drawable.notify_message_button2));
            }
            else if (item.style == 2)
            {
                helper.setBackgroundResource((R.id.count), (R.drawable.notify_message_button3));
            }
            // An empty time collapses the view with GONE so it takes no space, while an empty
            // count below is only made invisible and keeps its room in the layout.
            if (Strings.isNullOrEmpty(item.time))
            {
                helper.setGone(R.id.time, true);
                helper.setText(R.id.time, "");
            }
            else 
            {
                helper.setVisible(R.id.time, true);
                // Time is parsed as HTML, so the server can send markup such as colours or line
                // breaks.
                helper.setText(R.id.time, Html.fromHtml(item.time));
            }
            if (Strings.isNullOrEmpty(item.count))
            {
                helper.setVisible(R.id.count, false);
                helper.setText(R.id.count, "");
            }
            else
            {
                helper.setVisible(R.id.count, true);
                // count is shown as given, e.g. "3"; updateChatItem writes it as a decimal string.
                helper.setText(R.id.count, item.count);
            }
            TextView textView = helper.getViewOrNull(R.id.title);
            // Title and desc are rendered as HTML after nullToEmpty, so a null field shows blank
            // text.
            textView.setText(Html.fromHtml(Strings.nullToEmpty(item.title)));
            textView = helper.getViewOrNull(R.id.desc);
            textView.setText(Html.fromHtml(Strings.nullToEmpty(item.desc)));
        }

        /**
         * Draws the progress bar and five fixed packet slots of a "sign" row from item.packets;
         * each slot's box and its caption come from one row of viewIds.
         */
        public final void convertPackets(@NotNull BaseViewHolder helper, @NotNull ChatsServiceBackend.ChatEnter item)
        {
            // Row i holds the slot container id and its caption id; the loop below reads exactly
            // five rows.
            int[][] viewIds = new int[][]{{R.id.packet_1, R.id.text1},{R.id.packet_2, R.id.text2},{R.id.packet_3, R.id.text3},{R.id.packet_4, R.id.text4},{R.id.packet_5, R.id.text5}};
            ProgressBar progressBar = helper.getView(R.id.progress);
            progressBar.setProgress(item.progress);
            for (int i = 0; i < 5; ++i)
            {
                ViewGroup box = helper.getView(viewIds[i][0]);
                ViewGroup state3layout = box.findViewById(R.id.state3_text1);
                TextView state3text2 = box.findViewById(R.id.state3_text2);
                TextView state3text3 = box.findViewById(R.id.state3_text3);
                ImageView state3image = box.findViewById(R.id.state3_image);
                TextView state1text = box.findViewById(R.id.state1_text);
                ImageView state1image = box.findViewById(R.id.state1_image);
                TextView state2button = box.findViewById(R.id.state2_button);
                TextView bottom = helper.getView(viewIds[i][1]);
                // All state views start hidden so that each bind shows only the views for the
                // current packet state, whatever a recycled row showed before.
                state3layout.setVisibility(View.INVISIBLE);
                state3text2.setVisibility(View.INVISIBLE);
                state3text3.setVisibility(View.INVISIBLE);
                state3image.setVisibility(View.INVISIBLE);
                state1text.setVisibility(View.INVISIBLE);
                state1image.setVisibility(View.INVISIBLE);
                state2button.setVisibility(View.INVISIBLE);
                state1image.setVisibility(View.INVISIBLE);
                bottom.setVisibility(View.INVISIBLE);
                // Slot i is filled when the list has more than i packets; e.g. with three packets,
                // slots 0 to 2 are filled and slots 3 and 4 take the empty branch.
                if (item.packets != null && item.packets.size() > i)
                {
                    TasksServiceBackend.PacketInfo info = item.packets.get(i);
                    // State 1 shows the image with the reward text, 2 the image with an action
                    // button, and 3 the larger layout with title and reward; any other state shows
                    // only the caption.
                    if (info.state == 1)
                    {
                        state1image.setVisibility(View.VISIBLE);
                        state1text.setVisibility(View.VISIBLE);
                        state1text.setText(Strings.nullToEmpty(info.reward));
                    }
                    else if (info.state == 2)
                    {
                        state2button.setVisibility(View.VISIBLE);
                        state1image.setVisibility(View.VISIBLE);
                        state2button.setText(Strings.nullToEmpty(info.button));
                    }
                    else if (info.state == 3)
                    {
                        state3layout.setVisibility(View.VISIBLE);
                        state3text2.setVisibility(View.VISIBLE);
                        state3text3.setVisibility(View.VISIBLE);
                        state3image.setVisibility(View.VISIBLE);
                        state3text3.setText(Strings.nullToEmpty(info.title));
                        state3text2.setText(Strings.nullToEmpty(info.reward));
                    }
                    // The caption is shown for every packet that is present, whatever its state.
                    bottom.setText(Html.fromHtml(Strings.nullToEmpty(info.desc)));
                    bottom.setVisibility(View.VISIBLE);
                }
                else 
                {
                    // An empty slot drops any click listener and shows only the base image, with
                    // its caption left hidden.
                    box.setOnClickListener(null);
                    state1image.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Layout id 0 is passed because onCreateDefViewHolder picks the layout per view type
         * instead.
         */
        public QuickAdapter()
        {
            super(0);
        }

        @Override
        public int getDefItemViewType(int position)
        {
            // View type 1 marks "sign" rows and must agree with onCreateDefViewHolder, which maps
            // 1 to the withdraw layout and everything else to the chat task layout.
            if ("sign".equals(getData().get(position).type))
            {
                return 1;
            }
            return 0;
        }

        @NotNull
        @Override
        public BaseViewHolder onCreateDefViewHolder(@NotNull ViewGroup parent, int viewType)
        {
            if (viewType == 1)
            {
                return createBaseViewHolder(parent, R.layout.list_item_task_withdraw);
            }
            else
            {
                return createBaseViewHolder(parent, R.layout.list_item_chat_task);
            }
        }
    }

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public View rootView;
    /**
     * Created once in onCreateView and kept when the view is rebuilt; delayed chat notifications
     * run on it and onDestroyView clears them.
     */
    public Handler handler;
    /**
     * True while a list request is in flight; requestChatEnters drops calls while it is set, and
     * both response paths clear it.
     */
    public boolean loading;

    public QuickAdapter adapter;
    /**
     * The full profile header; it is added to the list only outside the Duoduo version, yet
     * renderChatEnters fills it in both.
     */
    public View headerView;
    /**
     * The compact header inside the fragment layout, shown by the scroll listener once the list
     * passes 60dp.
     */
    public View smallHeaderView;

    /**
     * Text from the last successful response; the button1 handlers show it in a dialog only when
     * it is non-empty.
     */
    public String abortText;
    /**
     * Set by showChatNotification so the next render merges chat entries into the current rows
     * instead of replacing them; renderChatEnters clears it.
     */
    public boolean needReload;
    /**
     * True from the moment a chat notification is scheduled until it runs or the view is
     * destroyed; while it is set, further chat messages are dropped.
     */
    public boolean notifyPending;

    /**
     * Builds the list, wires both headers, the footer and all click handlers, then starts the
     * first load with refresh.
     */
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup group,
            @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_chat_home, group, false /* attachToRoot */);
        // Reuses the existing Handler when the view is created again for the same fragment.
        if (handler == null)
        {
            handler = new Handler();
        }
        swipeRefreshLayout = rootView.findViewById(R.id.swipeLayout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        headerView = inflater.inflate(R.layout.fragment_chat_home_header, recyclerView, false);
        headerView.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                EventBus.getDefault().post(new ValueHolder("setting"));
            }
        });
        smallHeaderView = rootView.findViewById(R.id.small_header);
        adapter = new QuickAdapter();
        // In the Duoduo version the row's image box becomes a separate click target, and the full
        // header is left out of the list.
        if (AppServer.isDuoduoVersion())
        {
            adapter.addChildClickViewIds(R.id.image_box);
        }
        // The footer is an empty 50dp frame that leaves space under the last row; it is not shown
        // together with the empty view.
        adapter.setFooterWithEmptyEnable(false);
        FrameLayout footview = new FrameLayout(getContext());
        footview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(getContext(), 50)));
        adapter.setFooterView(footview);
        recyclerView.setAdapter(adapter);
        if (!AppServer.isDuoduoVersion())
        {
            adapter.addHeaderView(headerView);
        }
        // Any row tap is forwarded as a ValueHolder of the row's action and two params, for a
        // subscriber elsewhere to act on.
        adapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position)
            {
                ChatsServiceBackend.ChatEnter enter = ((QuickAdapter) adapter).getItem(position);
                EventBus.getDefault().post(new ValueHolder(enter.action, enter.param0, enter.param1));
            }
        });
        if (AppServer.isDuoduoVersion())
        {
            adapter.setOnItemChildClickListener(new OnItemChildClickListener()
            {
                @Override
                public void onItemChildClick(@NotNull BaseQuickAdapter<?, ?> adapter, @NotNull View view, int position)
                {
                    ChatsServiceBackend.ChatEnter enter = ((QuickAdapter) adapter).getItem(position);
                    // A tap on the image box of a row whose param0 is "user" opens that user's
                    // home with param1; every other child tap behaves like a row tap.
                    if (view.getId() == R.id.image_box && "user".equals(enter.param0))
                    {
                        EventBus.getDefault().post(new ValueHolder("user_home", enter.param1));
                    }
                    else 
                    {
                        EventBus.getDefault().post(new ValueHolder(enter.action, enter.param0, enter.param1));
                    }
                }
            });
        }
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener()
                {
                    @Override
                    public void onRefresh()
                    {
                        refresh();
                    }
                });
        // The threshold is converted to pixels once; e.g. at density 3 it is 180px, so the compact
        // header appears once the list has scrolled more than 180px.
        float threshold = ScreenUtils.dp2px(getContext(), 60);
        ScreenUtils.dp2px(getContext(), 170);
        // Show the compact header once the list has scrolled past the threshold
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                if (!AppServer.isDuoduoVersion())
                {
                    // computeVerticalScrollOffset gives the total scrolled distance rather than
                    // the per-event dy, so the result doesn't depend on how scrolling was split
                    // into events.
                    float scrollY = recyclerView.computeVerticalScrollOffset();
                    if (scrollY > threshold)
                    {
                        smallHeaderView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        smallHeaderView.setVisibility(View.GONE);
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // more_btn and the header's go button both open HelpActivity.
        rootView.findViewById(R.id.more_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });
        headerView.findViewById(R.id.go).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });

        smallHeaderView.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps on avatars and on button2 post SessionOptions when there is no base login,
                // and otherwise post a ValueHolder naming the target screen.
                if (!AppServer.hasBaseLogged())
                {
                    EventBus.getDefault().post(new SessionOptions());
                }
                else
                {
                    EventBus.getDefault().post(new ValueHolder("chatmy"));
                }
            }
        });
        headerView.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!AppServer.hasBaseLogged())
                {
                    EventBus.getDefault().post(new SessionOptions());
                }
                else
                {
                    EventBus.getDefault().post(new ValueHolder("my"));
                }
            }
        });
        smallHeaderView.findViewById(R.id.avatar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!AppServer.hasBaseLogged())
                {
                    EventBus.getDefault().post(new SessionOptions());
                }
                else
                {
                    EventBus.getDefault().post(new ValueHolder("my"));
                }
            }
        });
        // button1 in both headers shows abortText from the last successful load and does nothing
        // while it is null or empty.
        headerView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!Strings.isNullOrEmpty(abortText))
                {
                    MessageDialog.show(((AppCompatActivity) getActivity()), "提示", abortText)
                            .setMessageTextInfo(new TextInfo().setFontSize(Gravity.CENTER).setFontColor(getResources().getColor(R.color.main_color)));
                }
            }
        });
        smallHeaderView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!Strings.isNullOrEmpty(abortText))
                {
                    MessageDialog.show(((AppCompatActivity) getActivity()), "提示", abortText)
                            .setMessageTextInfo(new TextInfo().setFontSize(Gravity.CENTER).setFontColor(getResources().getColor(R.color.main_color)));
                }
            }
        });
        headerView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!AppServer.hasBaseLogged())
                {
                    EventBus.getDefault().post(new SessionOptions());
                }
                else
                {
                    EventBus.getDefault().post(new ValueHolder("withdraw"));
                }
            }
        });
        smallHeaderView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!AppServer.hasBaseLogged())
                {
                    EventBus.getDefault().post(new SessionOptions());
                }
                else
                {
                    EventBus.getDefault().post(new ValueHolder("withdraw"));
                }
            }
        });
        // Starts the first page load; the list stays empty until the response arrives.
        refresh();
        return rootView;
    }

    /**
     * Rewrites the chat row for the message's room and moves it to the top; when no row matches,
     * it reloads the list from the server instead.
     */
    public final void updateChatItem(ChatMessage chatMessage)
    {
        boolean find = false;
        int quickIndex = 0;
        for (ChatsServiceBackend.ChatEnter item : adapter.getData())
        {
            // A row matches when its action is "chat" and its param0 and param1 equal the
            // message's roomType and roomId, with null room fields compared as empty strings.
            if ("chat".equals(item.action) &&
                Strings.nullToEmpty(chatMessage.roomType).equals(item.param0) &&
                Strings.nullToEmpty(chatMessage.roomId).equals(item.param1))
            {
                // A fresh entry is built instead of editing item, copying the identity fields from
                // the old row and taking title, desc and time from the message.
                ChatsServiceBackend.ChatEnter entity = new ChatsServiceBackend.ChatEnter();
                String time;
                try
                {
                    // microtime is parsed as a long, treated by Date as milliseconds and formatted
                    // as hour:minute in GMT+8, e.g. 0 gives "08:00"; any parse failure, such as a
                    // null or non-numeric value, falls back to a fixed text.
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.CHINESE);
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
                    time = formatter.format(new Date(Long.valueOf(chatMessage.microtime)));
                }
                catch (Exception e)
                {
                    time = "刚刚";
                }
                entity.time = time;
                entity.desc = chatMessage.desc;
                // The unread count starts at "1" for an empty badge and otherwise goes up by one,
                // e.g. "3" becomes "4".
                if (Strings.isNullOrEmpty(item.count))
                {
                    entity.count = "1";
                }
                else
                {
                    entity.count = String.valueOf(Integer.valueOf(item.count) + 1);
                }
                entity.image = item.image;
                entity.title = chatMessage.title;
                entity.action = item.action;
                entity.type = item.type;
                entity.param0 = item.param0;
                entity.param1 = item.param1;
                entity.owner = item.owner;
                find = true;
                // Move the updated room to the top of the list
                adapter.remove(quickIndex);
                adapter.addData(0, entity);
                adapter.notifyDataSetChanged();
                // The break is required because the loop walks adapter.getData(), which remove and
                // addData just changed; continuing the iteration would fail.
                break;
            }
            ++quickIndex;
        }
        if (!find)
        {
            // No matching row means the room is not listed yet, so the first page is requested
            // again.
            requestChatEnters(false /* append */);
        }
    }

    /**
     * Runs on the handler after the delay: it clears notifyPending, requests a merging reload and
     * posts the message as a sticky ListItem.
     */
    private void showChatNotification(ChatMessage chatMessage)
    {
        // prepare
        {
            notifyPending = false;
            // needReload makes the coming render merge; if a request is already in flight, the new
            // one is dropped and the in-flight request's render does the merge.
            needReload = true;
            requestChatEnters(false /* append */);
        }
        // notification
        {
            // The message fields are carried in generic ListItem fields: the icon in total,
            // roomType in footer and roomId in badge, with "chat" in content to mark its kind.
            ListItem item = new ListItem();
            item.total = chatMessage.icon;
            item.title = chatMessage.title;
            item.subtitle = chatMessage.desc;
            item.content = "chat";
            item.footer = chatMessage.roomType;
            item.badge = chatMessage.roomId;
            adapter.getData();
            // postSticky keeps the event, so a subscriber that registers later still receives the
            // latest one.
            EventBus.getDefault().postSticky(item);
        }
    }

    /**
     * Handles chat messages on the main thread; nothing happens without a base login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessage(ChatMessage chatMessage)
    {
        if (!AppServer.hasBaseLogged())
        {
            return;
        }
        // The Duoduo version updates the list row at once; other versions show a delayed
        // notification instead.
        if (AppServer.isDuoduoVersion())
        {
            if (AppServer.hasBaseLogged())
            {
                updateChatItem(chatMessage);
            }
        }
        else
        {
            // A per-room flag in the multi-process MMKV store, keyed by the room id, silences that
            // room's notifications.
            if (MMKV.defaultMMKV(2 /* MODE_MULTI_PROCESS */, null)
                    .getBoolean("rooom_silent:" + chatMessage.roomId, false))
            {
                return;
            }
            // Only one notification is scheduled at a time; messages that arrive during the delay
            // are dropped, not queued.
            if (notifyPending)
            {
                return;
            }
            // The flag is raised before posting so that a second message in the same delay is
            // ignored; e.g. with elapsedRealtime at 123456 ms the delay is 2000 + 123456 % 3000 =
            // 2456 ms.
            notifyPending = true;
            // Show the notification after a pseudo-random delay of 2 to 5 seconds
            handler.postDelayed(() ->
            {
                showChatNotification(chatMessage);
            }, 2000 + SystemClock.elapsedRealtime() % 3000);
        }
    }

    /**
     * Drops every pending runnable on the handler so that no notification runs against a destroyed
     * view.
     */
    @Override
    public void onDestroyView()
    {
        handler.removeCallbacksAndMessages(null);
        notifyPending = false; // 如果页面销毁，重置悬浮消息状态
        super.onDestroyView();
    }

    /**
     * Re-runs onResume on every visibility change; it only acts when the fragment is now shown,
     * re-applying the status bar and reloading.
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        onResume();
    }

    /**
     * Reloads the first page after a login state change so that the headers and entries follow the
     * new login state.
     */
    @Override
    public void onLogin(LoginState state)
    {
        super.onLogin(state);
        requestChatEnters(false /* append */);
    }

    /**
     * While visible, each resume reloads the list and, with a base login, uploads ad records
     * through RewardHelper.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (!isHidden())
        {
            showStatusBar();
            refresh();
            if (AppServer.hasBaseLogged())
            {
                RewardHelper.uploadAdRecords(getActivity());
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Returns early when hidden so a hidden fragment leaves the window alone; otherwise it turns
     * light mode off through StatusBarUtils and clears the fullscreen flag.
     */
    public void showStatusBar()
    {
        if (isHidden())
        {
            return;
        }
        StatusBarUtils.setLightMode(getActivity(), false);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Entry point for Refreshable; it asks for the first page, which replaces the list unless
     * needReload is set.
     */
    @Override
    public void refresh()
    {
        requestChatEnters(false /* append */);
    }

    /**
     * Fetches up to 10 entries starting at offset; append asks for the page after the rows already
     * shown, e.g. with 10 rows shown the offset is 10.
     */
    public final void requestChatEnters(boolean append)
    {
        // A call made while a request is in flight is dropped, not queued.
        if (loading)
        {
            return;
        }
        loading = true;
        ChatsServiceBackend backend = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
        int offset = 0;
        int limit = 10;
        if (append)
        {
            offset = adapter.getData().size();
        }
        Call<ChatsServiceBackend.GetChatEntersRes> call = backend.getTasks(offset, limit);
        call.enqueue(new ApiCallback<ChatsServiceBackend.GetChatEntersRes>(getActivity())
        {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetChatEntersRes> call, Throwable t)
            {
                // A failure stops the spinner, shows a network error toast and clears loading so
                // that later requests can go ahead.
                swipeRefreshLayout.setRefreshing(false);
                ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                loading = false;
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetChatEntersRes> call, Response<ChatsServiceBackend.GetChatEntersRes> response)
            {
                ChatsServiceBackend.GetChatEntersRes res = response.body();
                swipeRefreshLayout.setRefreshing(false);
                // Only a successful status with a body updates abortText and the list; an action
                // sent by the server is then posted as a ValueHolder, just as a row tap would post
                // it.
                if (response.isSuccessful() && res != null)
                {
                    abortText = res.abortText;
                    renderChatEnters(res, append);
                    if (!Strings.isNullOrEmpty(res.action))
                    {
                        EventBus.getDefault().post(new ValueHolder(res.action, res.param0, res.param1));
                    }
                }
                else
                {
                    // 401 responses skip the toast; other failed responses show the network error
                    // text.
                    if (response.code() != 401)
                    {
                        ToastUtils.show(getActivity(), "网络异常，请稍后再试");
                    }
                }
                // loading is cleared on every response, whether it succeeded or not.
                loading = false;
            }
        });
    }

    /**
     * Fills both headers from the response, then updates the rows in one of three ways: merge when
     * needReload is set, otherwise append or replace.
     */
    public final void renderChatEnters(ChatsServiceBackend.GetChatEntersRes res, boolean append)
    {
        List<ChatsServiceBackend.ChatEnter> entries = res.items;
        ((TextView) headerView.findViewById(R.id.name)).setText(Strings.nullToEmpty(res.name));
        ImageView avatar = headerView.findViewById(R.id.avatar);
        if (!Strings.isNullOrEmpty(res.avatar))
        {
            NetworkConfig.getPicasso().load(res.avatar).into(avatar);
        }
        ImageView smallAvatar = smallHeaderView.findViewById(R.id.avatar);
        if (!Strings.isNullOrEmpty(res.avatar))
        {
            NetworkConfig.getPicasso().load(res.avatar).into(smallAvatar);
        }

        ((TextView) headerView.findViewById(R.id.uid)).setText(Strings.nullToEmpty(res.uid));

        ((TextView) smallHeaderView.findViewById(R.id.score)).setText(Strings.nullToEmpty(res.scoreText));
        ((TextView) headerView.findViewById(R.id.score)).setText(Strings.nullToEmpty(res.scoreText));
        ((ProgressBar) headerView.findViewById(R.id.progress)).setProgress(res.progress);
        ((TextView) headerView.findViewById(R.id.lv_text)).setText(Strings.nullToEmpty(res.level));
        ((TextView) smallHeaderView.findViewById(R.id.lv_text)).setText(Strings.nullToEmpty(res.level));
        ((TextView) smallHeaderView.findViewById(R.id.money)).setText(Strings.nullToEmpty(res.money));
        ((TextView) headerView.findViewById(R.id.money)).setText(Strings.nullToEmpty(res.money));
        // Merge example: the list holds rooms A and B, and the response has chat rooms B and C
        // plus a task row. B's fields are overwritten in place, C is inserted at the top and the
        // task row is ignored, giving C, A, B. Several new rooms each go to index 0, so they end
        // up in reverse response order.
        if (needReload)
        {
            needReload = false;
            // Merge chat entries into the current list instead of replacing it
            for (ChatsServiceBackend.ChatEnter entity : entries == null ? Collections.<ChatsServiceBackend.ChatEnter>emptyList() : entries)
            {
                if ("chat".equals(entity.action))
                {
                    boolean find = false;
                    for (ChatsServiceBackend.ChatEnter e : adapter.getData())
                    {
                        if ("chat".equals(e.action) &&
                                Strings.nullToEmpty(entity.param0).equals(e.param0) &&
                                Strings.nullToEmpty(entity.param1).equals(e.param1))
                        {
                            find = true;
                            e.time = entity.time;
                            e.desc = entity.desc;
                            // count is taken from the server as is, replacing any count raised
                            // locally by updateChatItem.
                            e.count = entity.count;
                            e.image = entity.image;
                            e.title = entity.title;
                            break;
                        }
                    }
                    if (!find)
                    {
                        adapter.addData(0, entity);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
        else 
        {
            if (append)
            {
                if (entries != null && !entries.isEmpty())
                {
                    // A null or empty page leaves the list as it is when appending.
                    adapter.addData(res.items);
                }
            }
            else
            {
                // Replacing uses res.items as the whole new list, dropping any local updates.
                adapter.setNewData(res.items);
            }
        }
    }

}
