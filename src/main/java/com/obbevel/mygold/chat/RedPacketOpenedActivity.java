/*
 * Shows the result of an opened red packet together with the list of who received from it.
 * onCreate fills the views from Intent extras at once and stores the packet id. onResume then
 * calls loadData, which fetches the packet and overwrites those views and the list with the
 * server's reply. A failed request or empty reply shows a toast and closes the screen. Tapping a
 * row posts that receiver's uid on EventBus, and the withdraw button opens one of two withdraw
 * screens chosen by a stored flag.
 */
package com.obbevel.mygold.chat;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.tencent.mmkv.MMKV;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;
import app.event.ValueHolder;
import com.google.common.base.Strings;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;



public class RedPacketOpenedActivity extends BaseActivity {

    /**
     * These views are looked up in onCreate; loadData's callback writes to them, so it depends on
     * onCreate having run.
     */
    public RecyclerView recyclerView;
    public QuickAdapter adapter;
    public ImageView avatarView;
    public TextView titleView;
    public TextView descView;
    public TextView rewardView;
    public TextView unitView;
    public TextView balanceView;
    /**
     * Taken from the "id" extra, or an empty string when absent, and passed as the first argument
     * of getRedpacket.
     */
    public String redPacketId;

    /**
     * Renders one row per record. Implementing LoadMoreModule makes the adapter build its
     * load-more module through addLoadMoreModule, which getLoadMoreModule then returns.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.RedPacketRecode, BaseViewHolder> implements LoadMoreModule {
        public QuickAdapter() {
            super(R.layout.list_item_redpacket_recode);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, ChatsServiceBackend.RedPacketRecode recode) {
            ImageView avatarView = holder.getViewOrNull(R.id.avatar);
            if (avatarView != null) {
                // Cleared first because holders are reused: a record without an avatar would
                // otherwise still show the previous row's picture.
                avatarView.setImageDrawable(null);
                if (!Strings.isNullOrEmpty(recode.avatar)) {
                    NetworkConfig.getPicasso().load(recode.avatar).into(avatarView);
                }
            }
            holder.setText(R.id.name, recode.name);
            holder.setText(butterknife.R.id.time, recode.time);
            holder.setText(R.id.amount, recode.reward);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }
    }

    public final void loadData() {
        // Runs on every onResume, so returning to the screen fetches again and replaces what is
        // shown.
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class)
                .getRedpacket(redPacketId, true, "", "", "")
                .enqueue(new ApiCallback<ChatsServiceBackend.GetRedpacketRes>(this) {
                    @Override
                    public void onFailure(Call<ChatsServiceBackend.GetRedpacketRes> call, Throwable e) {
                        ToastUtils.show(RedPacketOpenedActivity.this, "网络异常,请稍后再试");
                        finish();
                    }

                    @Override
                    public void onResponse(Call<ChatsServiceBackend.GetRedpacketRes> call, Response<ChatsServiceBackend.GetRedpacketRes> response) {
                        ChatsServiceBackend.GetRedpacketRes res = response.body();
                        if (!response.isSuccessful() || res == null) {
                            ToastUtils.show(RedPacketOpenedActivity.this, "网络异常,请稍后再试");
                            finish();
                            return;
                        }

                        if (!Strings.isNullOrEmpty(res.avatar)) {
                            NetworkConfig.getPicasso().load(res.avatar).into(avatarView);
                        }

                        descView.setText(Strings.nullToEmpty(res.desc));
                        // State 1 shows the reward box with amount and unit. State 2 replaces the
                        // description with the server message and hides the box. Any other state
                        // leaves the box as it was.
                        if (res.state == 1) {
                            findViewById(R.id.reward_box).setVisibility(View.VISIBLE);
                            rewardView.setText(Strings.nullToEmpty(res.reward));
                            unitView.setText(Strings.nullToEmpty(res.unit));
                        } else if (res.state == 2) {
                            descView.setText(Strings.nullToEmpty(res.message));
                            findViewById(R.id.reward_box).setVisibility(View.GONE);
                         }

                        titleView.setText(Strings.nullToEmpty(res.title));
                        balanceView.setText(Strings.nullToEmpty(res.balance));

                        // setNewData replaces the whole list rather than appending, so repeated
                        // loads do not duplicate rows.
                        adapter.setNewData(res.recodes);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        initFlag = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redpacket_res);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        StatusBarUtils.setLightMode(this, false);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        recyclerView = findViewById(R.id.recycler_view);
        adapter = new QuickAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Load more is turned off because a single response supplies the whole record list.
        adapter.getLoadMoreModule().setEnableLoadMore(false);

        recyclerView.setAdapter(adapter);

        avatarView = findViewById(R.id.avatar);
        titleView = findViewById(butterknife.R.id.title);
        descView = findViewById(R.id.desc);
        rewardView = findViewById(R.id.reward);
        unitView = findViewById(R.id.unit);
        balanceView = findViewById(R.id.balance);

        // Items are RedPacketRecode objects, so the cast holds; the row's uid is posted under the
        // "user" key.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            ChatsServiceBackend.RedPacketRecode recode = (ChatsServiceBackend.RedPacketRecode)adapter.getItem(position);
            EventBus.getDefault().post(new ValueHolder("user", recode.uid));
        });

        findViewById(R.id.withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read from the multi-process MMKV store and defaults to false, which
                // picks ChatWithdrawActivity. Both branches finish this screen, so back does not
                // return here.
                if (MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("useWithdrawV3", false)) {
                    Intent intent = new Intent(RedPacketOpenedActivity.this, ChatDoWithdrawV3Activity.class);
                    RedPacketOpenedActivity.this.startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(RedPacketOpenedActivity.this, ChatWithdrawActivity.class);
                    RedPacketOpenedActivity.this.startActivity(intent);
                    finish();
                }
            }
        });

        // Pre-fills the views from the extras so content shows before the server replies; missing
        // extras become empty text.
        String avatar = getIntent().getStringExtra("avatar");
        if (!Strings.isNullOrEmpty(avatar)) {
            NetworkConfig.getPicasso().load(avatar).into(avatarView);
        }

        titleView.setText(Strings.nullToEmpty(getIntent().getStringExtra("title")));
        descView.setText(Strings.nullToEmpty(getIntent().getStringExtra("desc")));
        rewardView.setText(Strings.nullToEmpty(getIntent().getStringExtra("reward")));
        unitView.setText(Strings.nullToEmpty(getIntent().getStringExtra("unit")));
        balanceView.setText(Strings.nullToEmpty(getIntent().getStringExtra("balanceView")));

        // Read last in onCreate; onResume runs afterwards, so loadData always sees this value.
        redPacketId = Strings.nullToEmpty(getIntent().getStringExtra("id"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }
}
