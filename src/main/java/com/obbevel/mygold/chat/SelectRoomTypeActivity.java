/*
 * Fetches the room types once and lets the user pick one, returning the choice to the caller.
 * loadData shows a wait dialog, requests the types, and flattens them into a list of GroupHeader
 * and RoomTypeRow objects, where each row holds up to two types. The adapter maps those two
 * classes to two view types and layouts. Tapping either half of a row sets result code 1 with
 * typeId and typeName extras and finishes the screen. Any failure or error reply shows a toast and
 * closes the screen.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;

import java.util.LinkedList;
import java.util.List;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.google.common.base.Strings;
import retrofit2.Call;
import retrofit2.Response;

public class SelectRoomTypeActivity extends BaseActivity {


    public RecyclerView recyclerView;
    public QuickAdapter adapter;

    /**
     * One two-column list row; second stays null when a group ends on an odd type.
     */
    public static class RoomTypeRow {
        public RoomTypeItem first;
        public RoomTypeItem second;
    }

    public static class RoomTypeItem {
        public String icon;
        public String name;
        public String typeId;
    }

    public static class GroupHeader {
        public String title;
    }

    public final void loadData() {
        // Both callbacks dismiss this dialog first, before any toast or finish.
        final TipDialog dialog = WaitDialog.show(this, "");
        NetworkConfig.getApiRetrofit()
                .create(ChatsServiceBackend.class)
                .getRoomTypes()
                .enqueue(new ApiCallback<ChatsServiceBackend.GetRoomTypesRes>(this) {
                    @Override
                    public void onFailure(Call<ChatsServiceBackend.GetRoomTypesRes> call, Throwable t) {
                        dialog.doDismiss();
                        ToastUtils.show(SelectRoomTypeActivity.this, "网络异常, 请稍后再试");
                        finish();
                    }

                    @Override
                    public void onResponse(Call<ChatsServiceBackend.GetRoomTypesRes> call, Response<ChatsServiceBackend.GetRoomTypesRes> response) {
                        dialog.doDismiss();
                        // A nonzero error code or a null types list is handled like a network
                        // failure and closes the screen.
                        if (response.isSuccessful() && response.body() != null && response.body().error == 0 && response.body().types != null) {
                            // Build a header per group followed by rows holding up to two types each
                            List<Object> rows = new LinkedList<>();
                            // Starting from empty means types at the very start whose group is the
                            // empty string get no header.
                            String lastGroup = "";
                            RoomTypeRow row = new RoomTypeRow();
                            // Example: types A, B and C in group g1, then D in g2. The steps are:
                            // header g1; A fills first; B fills second and the row (A,B) is added;
                            // C starts a new row. On D the half row (C) is flushed, followed by
                            // header g2 and a row holding D. That last row is added after the
                            // loop, giving [g1, (A,B), (C), g2, (D)].
                            for (ChatsServiceBackend.RoomType item : response.body().types) {
                                if (!lastGroup.equals(item.group)) {
                                    lastGroup = Strings.nullToEmpty(item.group);
                                    GroupHeader header = new GroupHeader();
                                    header.title = lastGroup;
                                    // A half-filled row from the previous group is flushed before
                                    // the new header. A full row was already added when its second
                                    // slot was filled, so it is not added twice.
                                    if (row.first != null && row.second == null) {
                                        rows.add(row);
                                    }
                                    rows.add(header);
                                    row = new RoomTypeRow();
                                }

                                RoomTypeItem typeItem = new RoomTypeItem();
                                typeItem.icon = item.icon;
                                typeItem.name = item.name;
                                typeItem.typeId = item.id;
                                if (row.first == null) {
                                    row.first = typeItem;
                                } else if (row.second == null) {
                                    row.second = typeItem;
                                    rows.add(row);
                                } else {
                                    row = new RoomTypeRow();
                                    row.first = typeItem;
                                }
                            }
                            // Flushes a trailing half row, which no later group change will add.
                            if (row.first != null && row.second == null) {
                                rows.add(row);
                            }
                            adapter.setNewData(rows);
                        } else {
                            ToastUtils.show(SelectRoomTypeActivity.this, "网络异常, 请稍后再试");
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isChatPage = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_typies);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter = new QuickAdapter();
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // All types arrive in one response, so paging is off.
        adapter.getLoadMoreModule().setEnableLoadMore(false);
        recyclerView.setAdapter(adapter);

        loadData();
    }

    public final class QuickAdapter extends BaseQuickAdapter<Object, BaseViewHolder> implements LoadMoreModule {
        @Override
        public int getDefItemViewType(int position) {
            Object o = getData().get(position);
            if (o instanceof GroupHeader) {
                return 1;
            } else if (o instanceof RoomTypeRow) {
                return 2;
            } else {
                return super.getDefItemViewType(position);
            }
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return createBaseViewHolder(parent, R.layout.list_item_room_types_header);
            } else if (viewType == 2) {
                return createBaseViewHolder(parent, R.layout.list_item_room_types);
            }
            return null;
        }

        public QuickAdapter() {
            // Layout id 0 is passed because onCreateDefViewHolder picks the layout for each view
            // type.
            super(0);
        }


        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(final BaseViewHolder holder, final Object item) {
            if (item instanceof GroupHeader) {
                holder.setText(R.id.name, Strings.nullToEmpty(((GroupHeader) item).title));
            } else if (item instanceof RoomTypeRow) {
                RoomTypeRow row = (RoomTypeRow) item;
                if (row.first != null) {
                    holder.setVisible(R.id.select1, true);
                    // The icon value is shown as text in select1_icon, not loaded as an image.
                    holder.setText(R.id.select1_icon, Strings.nullToEmpty(row.first.icon));
                    holder.setText(R.id.select1_name, Strings.nullToEmpty(row.first.name));
                } else {
                    holder.setVisible(R.id.select1, false);
                }
                if (row.second != null) {
                    holder.setVisible(R.id.select2, true);
                    holder.setText(R.id.select2_icon, Strings.nullToEmpty(row.second.icon));
                    holder.setText(R.id.select2_name, Strings.nullToEmpty(row.second.name));
                } else {
                    holder.setVisible(R.id.select2, false);
                }

                // Listeners are set on every bind, so each refers to the row now held by this
                // recycled holder.
                holder.getViewOrNull(R.id.select1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("typeId", ((RoomTypeRow) item).first.typeId);
                        intent.putExtra("typeName", ((RoomTypeRow) item).first.name);
                        // Result code 1 with the typeId and typeName extras tells the caller which
                        // type was chosen.
                        setResult(1, intent);
                        finish();
                    }
                });
                holder.getViewOrNull(R.id.select2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("typeId", ((RoomTypeRow) item).second.typeId);
                        intent.putExtra("typeName", ((RoomTypeRow) item).second.name);
                        setResult(1, intent);
                        finish();
                    }
                });
            }
        }
    }
}
