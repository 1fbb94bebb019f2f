/*
 * Lists a chat room's members ten at a time, with search and paging through the adapter's
 * load-more module. A fresh load replaces the list using the search text; next pages append and
 * keep that search. Each response decides whether the delete toggle shows, based on the owner
 * flag. Rows offer a button to approve a pending member or, in delete mode, to remove one. Both
 * server calls update the list locally and do not reload it.
 */
package com.obbevel.mygold.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.ToastUtils;
import app.event.ValueHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import com.google.common.base.Strings;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;


import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.TextInfo;
import com.kongzue.dialog.v3.MessageDialog;

public class RoomMembersActivity extends BaseActivity {
    public String roomId;
    public String roomType;

    /**
     * Read when each row is bound and again when its button is clicked. Toggling it therefore
     * needs a full rebind to change the buttons.
     */
    public boolean deleteMode;

    public RecyclerView recyclerView;
    public TextView deleteButton;
    public EditText searchInput;
    /** Search text of the last fresh load; next pages keep it. */
    private String lastSearch = "";

    public final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.Member, BaseViewHolder> implements LoadMoreModule{
        public QuickAdapter() {
            super(R.layout.list_item_member);
        }

        @Override
        public void convert(BaseViewHolder holder, ChatsServiceBackend.Member member) {
            ImageView imageView = holder.getViewOrNull(R.id.image);
            // Rows are reused, so an empty avatar clears the image. Otherwise a previous member's
            // picture would stay.
            if (Strings.isNullOrEmpty(member.avatar)) {
                imageView.setImageDrawable(null);
            } else {
                NetworkConfig.getPicasso().load(member.avatar).into(imageView);
            }
            // The member name is rendered as HTML, so markup in it is shown with its formatting.
            holder.setText(R.id.name, Html.fromHtml(member.name));

            TextView button = holder.getViewOrNull(R.id.button);

            // The user's own row never shows a button. In normal mode only members with status 2
            // show the "允许加入" (allow) button.
            if (member.self) {
                button.setVisibility(View.GONE);
            } else {
                if (!deleteMode) {
                    if (member.status == 2) {
                        button.setText("允许加入");
                        button.setVisibility(View.VISIBLE);
                    } else {
                        button.setVisibility(View.GONE);
                    }
                } else {
                    button.setText("移出");
                    holder.setVisible(R.id.button, true);
                }
            }

            final String memberId = member.uid;

            // A new listener is set on every bind and captures this row's member. The listener
            // checks the mode at click time, so a row bound before a mode change acts on the
            // current mode.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteMode) {
                        // Removal happens only after the user confirms in the dialog. Cancelling
                        // does nothing.
                        MessageDialog.show(
                                RoomMembersActivity.this,
                                "移出用户",
                                "移出后用户将不能再收到此群的消息，也不能再发消息到群聊",
                                "确定移出",
                                "取消"
                        )
                                .setOnOkButtonClickListener((dialog, v0) -> confirmDelete(holder, memberId, dialog, v0))
                                .setOnCancelButtonClickListener((dialog, v0) -> false)
                                .setButtonPositiveTextInfo(new TextInfo().setBold(false).setFontColor(getResources().getColor(R.color.main_color)))
                                .setButtonTextInfo(new TextInfo().setBold(false).setFontColor(Color.rgb(128, 128, 128)));
                    } else {
                        // The member object bound to this row is passed along, so a successful
                        // approval can change it in place.
                        allowMember(holder.getPosition(), member, memberId);
                    }
                }

                // The row position is read when removal is confirmed and is passed on to
                // deleteMember. The later local removal finds the row by member id.
                private boolean confirmDelete(BaseViewHolder holder, String memberId, BaseDialog dialog, View v) {
                    deleteMember(holder.getPosition(), memberId);
                    return false;
                }
            });
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            // Supplies the module returned by getLoadMoreModule, which onCreate and loadMembers
            // use for paging.
            return new BaseLoadMoreModule(baseQuickAdapter);
        }
    }

    public QuickAdapter adapter;

    public Map<String, ChatsServiceBackend.Member> memberCache = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        immersiveMode = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_room_members);

        this.roomId = getIntent().getStringExtra("id");
        this.roomType = getIntent().getStringExtra("type");

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        deleteButton = findViewById(R.id.delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press flips the mode and rebinds every row so the buttons change. The
                // button text color shows which mode is active.
                if (!deleteMode) {
                    deleteMode = true;
                    adapter.notifyDataSetChanged();

                    deleteButton.setTextColor(getResources().getColor(R.color.main_color));
                } else {
                    deleteMode = false;
                    adapter.notifyDataSetChanged();

                    deleteButton.setTextColor(getResources().getColor(R.color.textNormal));
                }
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("back", "ButtonClick", null);
                finish();
            }
        });

        adapter = new QuickAdapter();
        // Load-more is turned on before the adapter is attached. Scrolling to the end then calls
        // loadMembers(true).
        adapter.getLoadMoreModule().setEnableLoadMore(true);

        recyclerView.setAdapter(adapter);

        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMembers(true);
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                ChatsServiceBackend.Member member = (ChatsServiceBackend.Member) adapter.getItem(i);
                // Tapping a row, not its button, posts the member's uid on the default EventBus
                // with the key "user".
                EventBus.getDefault().post(new ValueHolder("user", member.uid, ""));
            }
        });

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMembers(false);
            }
        });

        searchInput = findViewById(R.id.search_text);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a fresh load. Returning true consumes
                // every editor action, including the others.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadMembers(false);
                }

                return true;
            }
        });

        View clearButton = findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher below, which hides this button again. The
                // search is not rerun until the user searches.
                searchInput.setText("");
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text to clear.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        // The first load starts at offset 0 with whatever the search box holds.
        loadMembers(false);
    }

    public final void allowMember(int position, ChatsServiceBackend.Member member, String memberId) {
        ChatsServiceBackend.AllowMembersReq allowMembersReq = new ChatsServiceBackend.AllowMembersReq();
        allowMembersReq.roomType = roomType;
        allowMembersReq.roomId = roomId;
        allowMembersReq.member = memberId;

        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).allowMembers(allowMembersReq)
                .enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(this) {
                    @Override
                    public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            ToastUtils.show(RoomMembersActivity.this, "网络异常，请稍后再试");
                        } else {
                            if (response.body().error != 0) {
                                ToastUtils.show(RoomMembersActivity.this, "" + response.body().message);
                            } else {
                                // Status 0 is set on the bound object, and the full refresh
                                // rebinds the row. Its allow button hides because the status is no
                                // longer 2.
                                member.status = 0;
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                        ToastUtils.show(RoomMembersActivity.this, "网络异常，请稍后再试");
                    }
                });
    }

    public final void deleteMember(int position, String memberId) {
        ChatsServiceBackend.DeleteMembersReq deleteMembersReq = new ChatsServiceBackend.DeleteMembersReq();
        deleteMembersReq.roomType = roomType;
        deleteMembersReq.roomId = roomId;
        deleteMembersReq.member = memberId;

        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).deleteMembers(deleteMembersReq)
                .enqueue(new ApiCallback<ChatsServiceBackend.BaseRes>(this) {
                    @Override
                    public void onResponse(Call<ChatsServiceBackend.BaseRes> call, Response<ChatsServiceBackend.BaseRes> response) {
                        if (!response.isSuccessful() || response.body() == null) {
                            ToastUtils.show(RoomMembersActivity.this, "网络异常，请稍后再试");
                        } else {
                            if (response.body().error != 0) {
                                ToastUtils.show(RoomMembersActivity.this, "" + response.body().message);
                            } else {
                                // The row is removed locally, found again by member id since
                                // the list may have changed, without reloading the list.
                                for (int i = 0; i < adapter.getData().size(); i++) {
                                    if (Objects.equals(memberId, adapter.getData().get(i).uid)) {
                                        adapter.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ChatsServiceBackend.BaseRes> call, Throwable t) {
                        ToastUtils.show(RoomMembersActivity.this, "网络异常，请稍后再试");
                    }
                });
    }

    /**
     * With next true, the next page of 10 is appended, starting at the current row count. For
     * example, with 20 rows loaded the offset is 20. With next false, the list is replaced
     * starting at offset 0 with the current search text, which the next pages keep.
     */
    public final void loadMembers(boolean next) {
        // Next pages ignore unsearched edits. For example, after searching "ab" and then typing
        // "abc" without searching, the next page still asks for "ab". This keeps pages from mixing
        // results of different searches.
        String search = next ? lastSearch : searchInput.getText().toString();
        if (!next) lastSearch = search;

        // when loading the next page, the current item count is the offset
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getMembers(roomType, roomId, search, next ? adapter.getData().size() : 0, 10)
                .enqueue(new ApiCallback<ChatsServiceBackend.GetMembersReq>(this) {
                    @Override
                    public void onResponse(Call<ChatsServiceBackend.GetMembersReq> call, Response<ChatsServiceBackend.GetMembersReq> response) {
                        ChatsServiceBackend.GetMembersReq req = response.body();
                        if (response.isSuccessful() && req != null) {
                            // The owner flag comes with every page, so each response shows or
                            // hides the delete toggle again.
                            if (req.owner) {
                                deleteButton.setVisibility(View.VISIBLE);
                            } else {
                                deleteButton.setVisibility(View.GONE);
                            }

                            if (next) {
                                // An empty or missing page is taken as the end of the list, and
                                // the load-more footer stops asking for more.
                                if (req.items == null || req.items.isEmpty()) {
                                    adapter.getLoadMoreModule().loadMoreEnd();
                                } else {
                                    adapter.addData(req.items);
                                    adapter.getLoadMoreModule().loadMoreComplete();
                                }
                            } else {
                                // A fresh load replaces all rows. Marking load-more complete lets
                                // paging resume from the new list.
                                adapter.setNewData(req.items);
                                adapter.getLoadMoreModule().loadMoreComplete();
                            }
                        } else {
                            // Only a paged load marks load-more as failed, so the footer can
                            // retry. A failed fresh load leaves the current rows and only shows
                            // the toast.
                            if (next) {
                                adapter.getLoadMoreModule().loadMoreFail();
                            }

                            ToastUtils.show(RoomMembersActivity.this, "网络异常，请稍后再试");
                        }
                    }

                    @Override
                    public void onFailure(Call<ChatsServiceBackend.GetMembersReq> call, Throwable t) {
                        if (next) {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }

                        ToastUtils.show(RoomMembersActivity.this, "网络异常，请稍后再试");
                    }
                });
    }
}
