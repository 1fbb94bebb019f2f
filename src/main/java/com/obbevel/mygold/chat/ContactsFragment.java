/*
 * Shows either the user's friends or their rooms in one list, loaded page by page from the chat
 * backend and filtered by search words. onCreateView wires the views and ends with selectTab(0).
 * That call clears the adapter and starts a fresh fetch. The search button, the keyboard search
 * action and refresh() also call fetchList with loadMore false, while the adapter's load-more
 * listener calls it with true. Each page asks for 10 items starting at the adapter's current row
 * count. Item taps and row buttons post ValueHolder events on the default EventBus or open
 * RoomSettingActivity.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.ValueHolder;
import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;
import app.util2.DialogHelper;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class ContactsFragment extends BaseFragment implements Refreshable {
    public View rootView;
    public TextView friendsTab;
    public TextView groupsTab;
    public RecyclerView recyclerView;
    public QuickAdapter adapter;
    /**
     * Holds whichever of friendsTab or groupsTab is current; fetchList and its callbacks compare
     * it by reference, not by content.
     */
    public TextView selectedTab;
    public EditText searchEdit;

    private void onFriendsTabClick(View v) {
        selectTab(0);
    }

    private void onGroupsTabClick(View v) {
        selectTab(1);
    }

    /** Words of the last fresh search; later pages continue with them. */
    private String lastQuery = "";

    /**
     * A fresh fetch (loadMore false) records the words in lastQuery and replaces the whole list; a
     * load-more fetch appends the next page. Both branches handle replies the same way, differing
     * only in the endpoint and response type.
     */
    public final void fetchList(String keywords, boolean loadMore) {
        if (!loadMore) lastQuery = keywords;
        // the selected tab decides whether friends or rooms are listed
        if (selectedTab == friendsTab) {
            ChatsServiceBackend api = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
            // The offset is the number of rows already shown, so with 20 rows loaded the next page
            // is requested as offset 20, count 10; a fresh fetch always starts at 0.
            api.getFriends(keywords, loadMore ? adapter.getData().size() : 0, 10).enqueue(new ApiCallback<ChatsServiceBackend.GetFriendsRes>(getActivity()) {
                @Override
                public void onFailure(Call<ChatsServiceBackend.GetFriendsRes> call, Throwable t) {
                    if (loadMore)
                        adapter.getLoadMoreModule().loadMoreFail();
                    ToastUtils.show(ContactsFragment.this.getActivity(), "网络异常，请稍后再试");
                }

                @Override
                public void onResponse(Call<ChatsServiceBackend.GetFriendsRes> call, Response<ChatsServiceBackend.GetFriendsRes> response) {
                    // A reply that arrives after the user switched to the rooms tab is dropped, so
                    // friend rows never land in the room list.
                    if (selectedTab != friendsTab)
                        return;
                    ChatsServiceBackend.GetFriendsRes res = response.body();
                    if (response.isSuccessful() && res != null) {
                        // For a load-more reply, a non-empty page is appended and the spinner
                        // reset, while an empty or null page calls loadMoreEnd so no further pages
                        // are requested.
                        if (loadMore) {
                            if (null != res.items && !res.items.isEmpty()) {
                                adapter.addData(res.items);
                                adapter.getLoadMoreModule().loadMoreComplete();
                            } else {
                                adapter.getLoadMoreModule().loadMoreEnd();
                                adapter.setEmptyView(R.layout.user_item_empty);
                            }
                        } else {
                            // The rows go into a new Object list because the adapter holds both
                            // friends and rooms; a null items field becomes an empty list rather
                            // than a crash.
                            List<Object> items = new LinkedList();
                            if (res.items != null)
                                items.addAll(res.items);
                            adapter.setNewData(items);

                            if (res.items == null || res.items.isEmpty())
                                adapter.setEmptyView(R.layout.user_item_empty);
                        }
                    } else {
                        // An unsuccessful HTTP status or a null body is handled exactly like a
                        // network failure: the load-more state is marked failed, so a retry is
                        // possible, and a toast is shown.
                        if (loadMore)
                            adapter.getLoadMoreModule().loadMoreFail();
                        ToastUtils.show(ContactsFragment.this.getActivity(), "网络异常，请稍后再试");
                    }
                }
            });
        } else {
            ChatsServiceBackend api = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
            api.getMyRoomJbq(keywords, loadMore ? adapter.getData().size() : 0, 10).enqueue(new ApiCallback<ChatsServiceBackend.FindRoomsRes>(getActivity()) {
                @Override
                public void onFailure(Call<ChatsServiceBackend.FindRoomsRes> call, Throwable t) {
                    if (loadMore)
                        adapter.getLoadMoreModule().loadMoreFail();
                    ToastUtils.show(ContactsFragment.this.getActivity(), "网络异常，请稍后再试");
                }

                @Override
                public void onResponse(Call<ChatsServiceBackend.FindRoomsRes> call, Response<ChatsServiceBackend.FindRoomsRes> response) {
                    // The rooms callback mirrors the friends one but drops its reply when the
                    // friends tab has become current.
                    if (selectedTab == friendsTab)
                        return;
                    ChatsServiceBackend.FindRoomsRes res = response.body();
                    if (response.isSuccessful() && res != null) {
                        if (loadMore) {
                            if (null != res.items && !res.items.isEmpty()) {
                                adapter.addData(res.items);
                                adapter.getLoadMoreModule().loadMoreComplete();
                            } else {
                                adapter.getLoadMoreModule().loadMoreEnd();
                                adapter.setEmptyView(R.layout.user_item_empty);
                            }
                        } else {
                            List<Object> items = new LinkedList();
                            if (res.items != null)
                                items.addAll(res.items);
                            adapter.setNewData(items);

                            if (res.items == null || res.items.isEmpty())
                                adapter.setEmptyView(R.layout.user_item_empty);
                        }
                    } else {
                        if (loadMore)
                            adapter.getLoadMoreModule().loadMoreFail();
                        ToastUtils.show(ContactsFragment.this.getActivity(), "网络异常，请稍后再试");
                    }
                }
            });
        }
    }

    /**
     * Sends a join request built from the room's id and type. A non-zero error in the reply shows
     * the server's message in a dialog. Success sets the item's status to 2 in place and redraws
     * only that row, which convertRoom then shows as a disabled gray button.
     */
    public final void joinRoom2(int position, ChatsServiceBackend.RoomItem roomItem) {
        ChatsServiceBackend.RequestRoomReq req = new ChatsServiceBackend.RequestRoomReq();
        req.roomId = roomItem.roomId;
        req.roomType = roomItem.roomType;

        ChatsServiceBackend api = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
        api.joinRoom(req).enqueue(new ApiCallback<ChatsServiceBackend.JoinRoomRes>(getActivity()) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.JoinRoomRes> call, Throwable t) {
                ToastUtils.show(ContactsFragment.this.getActivity(), "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.JoinRoomRes> call, Response<ChatsServiceBackend.JoinRoomRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().error != 0) {
                        // The hosting activity is cast to AppCompatActivity for the dialog helper.
                        DialogHelper.showMessageDialog((AppCompatActivity) ContactsFragment.this.getActivity(), "提示", response.body().message, "确定");
                    } else {
                        roomItem.status = 2;
                        adapter.notifyItemChanged(position);
                    }
                } else {
                    ToastUtils.show(ContactsFragment.this.getActivity(), "网络异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Index 0 selects the friends tab and any other value selects groups. The chosen tab is marked
     * selected and bold, the other is cleared.
     */
    public final void selectTab(int index) {
        TextView t1;
        TextView t2;
        if (index == 0) {
            t1 = selectedTab = friendsTab;
            t2 = groupsTab;
        } else {
            t1 = selectedTab = groupsTab;
            t2 = friendsTab;
        }

        t1.setSelected(true);
        t1.setTypeface(null, Typeface.BOLD);
        t2.setSelected(false);
        t2.setTypeface(null, Typeface.NORMAL);

        // Emptying the adapter first makes the following fetch start from offset 0 and removes the
        // previous tab's rows while the request runs.
        adapter.setNewData(new LinkedList<>());
        // The current search box text carries over to the newly selected tab.
        fetchList(searchEdit.getText().toString(), false);
    }

    @Override
    public void refresh() {
        // Refreshing ignores the search box and fetches with empty words, which also resets
        // lastQuery to empty.
        fetchList("", false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters here: adapter and searchEdit must both be assigned before the final
        // selectTab(0), which uses them.
        rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        friendsTab = rootView.findViewById(R.id.friends);
        groupsTab = rootView.findViewById(R.id.groups);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        friendsTab.setOnClickListener(v -> onFriendsTabClick(v));
        groupsTab.setOnClickListener(v -> onGroupsTabClick(v));

        adapter = new QuickAdapter();
        // Enables the adapter's paging, whose listener below supplies the next page.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);

        // Keeps headers and footers visible while the empty view is shown.
        adapter.setHeaderWithEmptyEnable(true);
        adapter.setFooterWithEmptyEnable(true);

        rootView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(ContactsFragment.this, searchEdit.getText().toString(), false);
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItemOrNull yields null for a position outside the data, in which case neither
                // branch runs.
                Object item = adapter.getItemOrNull(position);
                if (item instanceof ChatsServiceBackend.RoomItem) {
                    Intent intent = new Intent(getActivity(), RoomSettingActivity.class);
                    intent.putExtra("type", ((ChatsServiceBackend.RoomItem) item).roomType);
                    intent.putExtra("id", ((ChatsServiceBackend.RoomItem) item).roomId);
                    startActivity(intent);
                } else if (item instanceof ChatsServiceBackend.Friend) {
                    // Tapping a friend row posts a "user" event, while the row's button posts a
                    // "chat" event for the same uid.
                    EventBus.getDefault().post(new ValueHolder("user", ((ChatsServiceBackend.Friend) item).uid, ""));
                }
            }
        });

        searchEdit = rootView.findViewById(R.id.search_text);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(ContactsFragment.this, searchEdit.getText().toString(), false);
                }

                // Returning true consumes every editor action, not only the search action that
                // triggers a fetch.
                return true;
            }
        });

        View clearButton = rootView.findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only empties the box; the text watcher then hides this button, and no
                // fetch is started.
                searchEdit.setText("");
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        // Later pages continue the last fresh search, not text edited since.
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                search(ContactsFragment.this, lastQuery, true);
            }
        });

        // Selecting the friends tab here triggers the first fetch once every view and listener is
        // in place.
        selectTab(0);
        return rootView;
    }

    /**
     * Static pass-through to fetchList on the given fragment.
     */
    public static void search(ContactsFragment self, String keywords, boolean loadMore) {
        self.fetchList(keywords, loadMore);
    }

    /**
     * Passes layout 0 to the base class because each row's layout is chosen by view type instead.
     * Implementing LoadMoreModule makes the base adapter build its load-more module through
     * addLoadMoreModule.
     */
    public final class QuickAdapter extends BaseQuickAdapter<Object, BaseViewHolder> implements LoadMoreModule {
        public QuickAdapter() {
            super(0);
        }

        @Override
        public int getDefItemViewType(int position) {
            // Type 1 marks a friend, type 2 a room, and 0 anything else.
            Object t = getData().get(position);
            if (t instanceof ChatsServiceBackend.Friend)
                return 1;

            if (t instanceof ChatsServiceBackend.RoomItem)
                return 2;

            return 0;
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // Maps view type 1 to the friend layout and type 2 to the room layout.
            int layout = 0;
            if (viewType == 1)
                layout = R.layout.list_item_friend;
            else if (viewType == 2)
                layout = R.layout.list_item_search_room;

            return createBaseViewHolder(parent, layout);
        }

        @Override
        public void convert(BaseViewHolder holder, Object item) {
            if (item instanceof ChatsServiceBackend.RoomItem)
                convertRoom(holder, (ChatsServiceBackend.RoomItem) item);
            else if (item instanceof ChatsServiceBackend.Friend)
                convertFriend(holder, (ChatsServiceBackend.Friend) item);
        }

        public void convertFriend(BaseViewHolder holder, ChatsServiceBackend.Friend item) {
            // A missing avatar clears the image so a recycled row does not keep the previous row's
            // picture.
            ImageView imageView = holder.getViewOrNull(R.id.image);
            if (Strings.isNullOrEmpty(item.avatar))
                imageView.setImageDrawable(null);
            else
                NetworkConfig.getPicasso().load(item.avatar).into(imageView);

            // Friend names are rendered as HTML, while room names below are set as plain text.
            holder.setText(R.id.name, Html.fromHtml(Strings.nullToEmpty(item.name)));

            TextView button = holder.getViewOrNull(R.id.button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ValueHolder("chat", "user", item.uid));
                }
            });
        }

        public void convertRoom(BaseViewHolder holder, ChatsServiceBackend.RoomItem item) {
            ImageView imageView = holder.getViewOrNull(R.id.image);
            if (Strings.isNullOrEmpty(item.avatar))
                imageView.setImageDrawable(null);
            else
                NetworkConfig.getPicasso().load(item.avatar).into(imageView);

            holder.setText(R.id.name, Strings.nullToEmpty(item.name));
            holder.setText(R.id.desc, Strings.nullToEmpty(item.desc));
            // Up to five tag slots are filled in order and the rest hidden; a room with two tags
            // shows tag0 and tag1 and hides tag2 to tag4. Tags past the fifth are not shown.
            int[] ids = new int[]{R.id.tag0, R.id.tag1, R.id.tag2, R.id.tag3, R.id.tag4};
            for (int i = 0; i < ids.length; i++) {
                if (null == item.tags || item.tags.size() <= i)
                    holder.setGone(ids[i], true);
                else {
                    holder.setVisible(ids[i], true);
                    holder.setText(ids[i], Strings.nullToEmpty(item.tags.get(i)));
                }
            }

            TextView button = holder.getViewOrNull(R.id.button);
            // Status 2 gives a gray, disabled button, status 0 an enabled button in the main
            // color, and any other status an enabled button with different text.
            if (item.status == 2) {
                button.setText("已申请");
                button.setTextColor(getResources().getColor(R.color.gray));
                button.setEnabled(false);
            } else if (item.status == 0) {
                button.setText("开始聊天");
                button.setTextColor(getResources().getColor(R.color.main_color));
                button.setEnabled(true);
            } else {
                button.setTextColor(getResources().getColor(R.color.main_color));
                button.setText("加入群");
                button.setEnabled(true);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With status 0 the click posts a chat event carrying the room type and id.
                    // Otherwise it sends a join request for the row's position at click time.
                    if (item.status == 0)
                        EventBus.getDefault().post(new ValueHolder("chat", item.roomType, item.roomId));
                    else
                        joinRoomAt(ContactsFragment.this, holder.getPosition(), item);
                }
            });
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            // Supplies the load-more module bound to this adapter, which getLoadMoreModule then
            // returns.
            return new BaseLoadMoreModule(baseQuickAdapter);
        }
    }

    /**
     * Static pass-through to joinRoom2 on the given fragment.
     */
    public static void joinRoomAt(ContactsFragment self, int position, ChatsServiceBackend.RoomItem item) {
        self.joinRoom2(position, item);
    }
}
