/*
 * Searches chat rooms and users and shows the results in a paged list. Each row is either a user
 * entry with a follow button or a room entry with a chat or join button. Every search goes through
 * loadRooms, which fetches pages of 10 rows and either replaces or appends them; searches start
 * from the keyboard's search action, the search button, or the initial empty query in onCreate.
 * The touid extra, read once in onCreate, picks which backend listing loadRooms calls. Row taps go
 * to ChildClickListener for follow toggles and profile navigation, while the room button bound in
 * QuickAdapter either posts a chat event or calls joinRoom4; lastQuery links a fresh search to
 * later paging.
 */
package com.obbevel.mygold.duoduo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseDelegateMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.comment.CircleImageView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.UgcVideoServiceBackend;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ToastUtils;
import app.event.ValueHolder;

import java.util.List;
import com.google.common.base.Strings;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


import com.kongzue.dialog.v3.MessageDialog;

public class DSearchRoomsActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public QuickAdapter adapter;

    /**
     * Set from the "touid" intent extra. When true, loadRooms calls listMyRooms instead of
     * findRooms, with the same word, offset and page size.
     */
    public boolean toUid = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        should_ignore_recreate = true;
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        toUid = it.getBooleanExtra("touid", false);

        setContentView(R.layout.activity_search_rooms);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        final EditText searchText = findViewById(R.id.search_text);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action is consumed by returning true, but only the search action
                // starts a fresh search with the field's text.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH: // 修改回车键功能
                        loadRooms(searchText.getText().toString(), false);
                        break;
                }
                return true;
            }
        });

        // Created with no rows; the first loadRooms call fills it. Registering these child view
        // ids is what routes taps on those views of a row to ChildClickListener.
        adapter = new QuickAdapter(null);
        adapter.addChildClickViewIds(R.id.iv_head);
        adapter.addChildClickViewIds(R.id.tv_nickname);
        adapter.addChildClickViewIds(R.id.tv_uid);
        adapter.addChildClickViewIds(R.id.tv_followers);
        adapter.addChildClickViewIds(R.id.addFollow);
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        recyclerView.setAdapter(adapter);

        adapter.setFooterWithEmptyEnable(true);
        adapter.setHeaderWithEmptyEnable(true);

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRooms(searchText.getText().toString(), false);
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("back", "ButtonClick", null);
                finish();
            }
        });

        final View clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only toggles the clear button; typing does not search here, since a search runs
                // only on the search action or the search button.
                if (s.length() > 0) clearButton.setVisibility(View.VISIBLE);
                else clearButton.setVisibility(View.GONE);
            }
        });

        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging continues the last fresh search, not text edited but not submitted.
                loadRooms(lastQuery, true);
            }
        });

        adapter.setOnItemChildClickListener(new ChildClickListener());

        // Initial load is a fresh search with an empty word, which also sets lastQuery to empty.
        loadRooms("", false);
    }

    public class ChildClickListener implements OnItemChildClickListener {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // The item is the object the adapter holds, so changing its status here also changes
            // what later binds of this row show.
            ChatsServiceBackend.RoomItem item = (ChatsServiceBackend.RoomItem) adapter.getItem(position);
            if (view.getId() == R.id.addFollow) {
                if(!AppServer.hasBaseLogged()) {
                    loginWithWechat();
                    return;
                }
                // The clicked view is the follow button itself, so this lookup returns that same
                // view.
                TextView tx = view.findViewById(R.id.addFollow);
                Call<Void> req = null;
                // Status 0 means not followed: the tap flips it to 1 and sends follow. Any other
                // value flips it to 0 and sends unfollow. For example, a row showing "+ 关注"
                // (status 0) switches to "已关注" at once.
                if(item.status==0) {
                    item.status = 1;
                    req = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).follow(item.roomId, "", "", 0L);
                } else {
                    item.status = 0;
                    req = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).unFollow(item.roomId, "", "", 0L);
                 }

                // The button is redrawn from the new status before the request runs; the callbacks
                // only show a toast and leave status as it was set.
                bindFollowButton(item.status, tx);
                req.enqueue(new Callback<Void>(){
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        ToastUtils.show(DSearchRoomsActivity.this, "网络异常，请稍候再试");
                    }

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (!response.isSuccessful()) {
                            ToastUtils.show(DSearchRoomsActivity.this, "网络异常，请稍候再试");
                        }
                    }
                });
            } else if (view.getId() == R.id.iv_head || view.getId() == R.id.tv_nickname
                    || view.getId() == R.id.tv_followers || view.getId() == R.id.tv_uid) {
                // Profile taps close this screen and post a user_home event with the row's roomId,
                // which user rows display as the user ID.
                finish();
                EventBus.getDefault().post(new ValueHolder("user_home", item.roomId));
            }
        }
    }

    /** Word of the last fresh search; paging continues with it. */
    private String lastQuery = "";

    /**
     * A fresh search (loadMore false) stores the word in lastQuery and requests offset 0. Paging
     * requests an offset equal to the rows already shown. For example, after a fresh search
     * returned 10 rows, paging asks for offset 10 with the same word.
     */
    public final void loadRooms(final String searchWord, final boolean loadMore) {
        if (!loadMore) lastQuery = searchWord;
        final int index = loadMore? adapter.getData().size(): 0;
        Call<ChatsServiceBackend.FindRoomsRes> req = null;
        if(toUid)
            req = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).listMyRooms(searchWord, index, 10);
        else
            req = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).findRooms(searchWord, index, 10);
        req.enqueue(new ApiCallback<ChatsServiceBackend.FindRoomsRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.FindRoomsRes> call, Throwable throwable) {
                // Only paging has a load-more footer to reset; a failed fresh search keeps the old
                // rows and only shows the toast.
                if (loadMore) adapter.getLoadMoreModule().loadMoreFail();
                ToastUtils.show(DSearchRoomsActivity.this, "网络异常，请稍后再试:\n" + throwable.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.FindRoomsRes> call, Response<ChatsServiceBackend.FindRoomsRes> response) {
                final ChatsServiceBackend.FindRoomsRes res = response.body();
                if (response.isSuccessful() && res != null) {
                    if (loadMore) {
                        // A page of fewer than 10 rows is treated as the last one: it is appended
                        // and paging stops. For example, 7 rows are appended and paging ends,
                        // while exactly 10 rows are appended and allow another page.
                        if (res.items == null || res.items.isEmpty() || res.items.size() < 10) {
                            if (res.items != null) adapter.addData(res.items);
                            adapter.getLoadMoreModule().loadMoreEnd();
                            adapter.setEmptyView(R.layout.user_item_empty);
                        } else {
                            adapter.addData(res.items);
                            adapter.getLoadMoreModule().loadMoreComplete();
                        }
                    } else {
                        // A fresh search replaces all rows, so results for an earlier word do not
                        // mix with the new ones.
                        adapter.setNewData(res.items);
                        if (res.items == null || res.items.isEmpty()) {
                            adapter.setEmptyView(R.layout.user_item_empty);
                        }
                    }
                } else {
                    if (loadMore) adapter.getLoadMoreModule().loadMoreFail();
                    ToastUtils.show(DSearchRoomsActivity.this, "网络异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Sends a join request for a room row and, on success, marks the row as applied. It needs a
     * login, like the follow button; without one the login flow starts and nothing is sent.
     * position must be the row's current adapter position so that notifyItemChanged redraws the
     * right row.
     */
    public final void joinRoom4(final int position, final ChatsServiceBackend.RoomItem item) {
        if(!AppServer.hasBaseLogged()) {
            loginWithWechat();
            return;
        }
        ChatsServiceBackend.RequestRoomReq req = new ChatsServiceBackend.RequestRoomReq();
        req.roomId = item.roomId;
        req.roomType = item.roomType;

        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).joinRoom(req).enqueue(new ApiCallback<ChatsServiceBackend.JoinRoomRes>(this) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.JoinRoomRes> call, Throwable throwable) {
                ToastUtils.show(DSearchRoomsActivity.this, "网络异常，请稍后再试:\n" + throwable.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.JoinRoomRes> call, Response<ChatsServiceBackend.JoinRoomRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // A non-zero error is a refusal reported by the server. Its message is shown
                    // in a dialog and status is left unchanged.
                    if (response.body().error != 0) {
                        MessageDialog.show(DSearchRoomsActivity.this, "提示", response.body().message, "确定");
                    } else {
                        // Status 2 makes convert show "已申请" with the button disabled, so the
                        // request cannot be sent again from that row.
                        item.status = 2;
                        adapter.notifyItemChanged(position);
                    }
                } else {
                    ToastUtils.show(DSearchRoomsActivity.this, "网络异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Binds two row kinds from one list of RoomItem, choosing by roomType, and supplies the
     * load-more module that the activity's paging uses.
     */
    public final class QuickAdapter extends BaseDelegateMultiAdapter<ChatsServiceBackend.RoomItem, BaseViewHolder> implements LoadMoreModule {

        public QuickAdapter(List<ChatsServiceBackend.RoomItem> data) {
            super(data);
            setMultiTypeDelegate(new BaseMultiTypeDelegate<ChatsServiceBackend.RoomItem>() {
                @Override
                public int getItemType(List<? extends ChatsServiceBackend.RoomItem> arr, int position) {
                    // roomType "user" maps to view type 0 (the suggest_item layout); every other
                    // value, including null, maps to type 1 (the room layout).
                    if ("user".equals(arr.get(position).roomType)) return 0;
                    else return 1;
                }
            });
            getMultiTypeDelegate().addItemType(0, R.layout.suggest_item).addItemType(1, R.layout.ddlist_item_search_room);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(final BaseViewHolder helper, final ChatsServiceBackend.RoomItem item) {
            switch (helper.getItemViewType()) {
                case 0:
                    final CircleImageView headView = (CircleImageView) helper.getViewOrNull(R.id.iv_head);
                    final TextView addFollowButton = (TextView) helper.getViewOrNull(R.id.addFollow);
                    bindFollowButton(item.status, addFollowButton);
                    // The avatar is loaded only when it is non-empty.
                    if (!item.avatar.isEmpty()) NetworkConfig.getPicasso().load(item.avatar).into(headView);

                    helper.setText(R.id.tv_uid, "用户ID: " + item.roomId);
                    helper.setText(R.id.tv_nickname, item.name);
                    helper.setText(R.id.tv_followers, "粉丝数: " + item.members);
                    break;
                case 1:
                    ImageView imageView = (ImageView) helper.getViewOrNull(com.kwad.sdk.R.id.image);
                    // An empty or null avatar clears the image, so a reused row does not keep
                    // another room's picture.
                    if(Strings.isNullOrEmpty(item.avatar)) imageView.setImageDrawable(null);
                    else NetworkConfig.getPicasso().load(item.avatar).into(imageView);
                    helper.setText(R.id.name, item.name);
                    helper.setText(R.id.members, item.members);
                    helper.setText(R.id.score, item.score);

                    // Each tag view is shown only for a non-empty tag and hidden otherwise,
                    // because row views are reused.
                    if(item.tag1 != null && !item.tag1.isEmpty()) {
                        helper.setVisible(R.id.tag1, true);
                        helper.setText(R.id.tag1, item.tag1);
                    } else {
                        helper.setVisible(R.id.tag1, false);
                    }

                    if(item.tag2 != null && !item.tag2.isEmpty()) {
                        helper.setVisible(R.id.tag2, true);
                        helper.setText(R.id.tag2, item.tag2);
                    } else {
                        helper.setVisible(R.id.tag2, false);
                    }

                    TextView btn = (TextView) helper.getViewOrNull(R.id.button);
                    // Status 2 means already applied, 0 is a chat that can be opened directly, and
                    // any other value is a room that needs a join request.
                    if (item.status == 2) {
                        btn.setText("已申请");
                        btn.setEnabled(false);
                    } else {

                        if(item.status == 0) {
                            btn.setText("聊一聊");
                            btn.setEnabled(true);
                        } else {
                            btn.setText("加入群");
                            btn.setEnabled(true);
                        }
                    }
                    // Set anew on each bind so it captures this row's item and holder. Status is
                    // read at tap time: 0 posts a chat event with roomType and roomId, and
                    // otherwise joinRoom4 runs with the holder's position.
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.status == 0)
                                EventBus.getDefault().post(new ValueHolder("chat", item.roomType, item.roomId));
                            else
                                joinRoom4(helper.getPosition(), item);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Styles a follow button from a status: 0 shows the follow style with opaque white text, 1 the
     * followed style with light grey text, and 2 hides it. Any other value changes nothing.
     */
    public final void bindFollowButton(int isFollow, final TextView addFollowButton) {
        if (isFollow == 0) {
            addFollowButton.setVisibility(View.VISIBLE);
            addFollowButton.setBackgroundResource(R.drawable.follow_bt_bg);
            addFollowButton.setText("+ 关注");
            addFollowButton.setTextColor(Color.parseColor("#FFFFFFFF"));
        } else if (isFollow == 1) {
            addFollowButton.setVisibility(View.VISIBLE);
            addFollowButton.setBackgroundResource(R.drawable.followed_bt_bg);
            addFollowButton.setText("已关注");
            addFollowButton.setTextColor(Color.parseColor("#FFBBBBBB"));
        } else if (isFollow == 2) {
            addFollowButton.setVisibility(View.GONE);
        }
    }
}
