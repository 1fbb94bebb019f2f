/*
 * Shows a full-screen popup for an opened red packet. The view is first filled from the response
 * passed in, and one cached native ad is added if one is available. The view is then refreshed
 * from a new backend request, which also supplies the list of claim records. Up to two
 * server-defined buttons each post a ValueHolder on EventBus and dismiss the popup, and tapping a
 * record posts a "user" event with its uid. open() builds and shows the popup through XPopup, and
 * onDestroy reports the close to the optional callback.
 */
package com.obbevel.mygold.chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;

import app.util2.NetworkConfig;
import app.util2.ApiCallback;
import app.util2.CachedAd;
import app.util2.ToastUtils;
import app.ad.NativeFeedAdLoader;
import app.event.ValueHolder;
import butterknife.internal.DebouncingOnClickListener;
import com.google.common.base.Strings;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;


import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

public class RedPacketOpenedDialog extends FullScreenPopupView {
    public RecyclerView recyclerView;
    public QuickAdapter adapter;
    public ImageView avatarView;

    public TextView titleView, descView, rewardView, unitView, balanceView;

    /**
     * Initial packet data shown before the refresh returns; its id is also the key for the refresh
     * request in loadRedpacket.
     */
    public ChatsServiceBackend.GetRedpacketRes redpacketRes;
    /**
     * May be null; it is only invoked from onDestroy, behind a null check.
     */
    public RedpackDialog.RedpacketCallback closeListener;
    /**
     * May be null, in which case no ad is inserted.
     */
    public NativeFeedAdLoader adProvider;

    public RedPacketOpenedDialog(Activity activity, ChatsServiceBackend.GetRedpacketRes res,
                                 RedpackDialog.RedpacketCallback closeListener,
                                 NativeFeedAdLoader adProvider) {
        super(activity);
        this.redpacketRes = res;
        this.closeListener = closeListener;
        this.adProvider = adProvider;
    }

    public static void open(Activity activity, ChatsServiceBackend.GetRedpacketRes res,
                            RedpackDialog.RedpacketCallback closeListener,
                            NativeFeedAdLoader adProvider) {
        // Builds the popup with no animation and a shadowed background, and lets a touch outside
        // the content dismiss it.
        new XPopup.Builder(activity).popupAnimation(PopupAnimation.NoAnimation)
                .dismissOnTouchOutside(true).hasShadowBg(true)

                .asCustom(new RedPacketOpenedDialog(activity, res, closeListener, adProvider))
                .show();

    }

    @Override
    public void onCreate() {
        ViewGroup adContainer = findViewById(R.id.ad_container);
        if (adContainer != null && adProvider != null) {
            // pollAd hands out at most one cached ad per dialog; when it returns null the
            // container is simply left empty.
            CachedAd cachedAd = adProvider.pollAd();
            if (cachedAd != null) {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the ad spans the container width
                // at its own height.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
                adContainer.addView(cachedAd.view, params);
            }
        }

        recyclerView = findViewById(R.id.recycler_view);

        adapter = new QuickAdapter();
        // Consume clicks on the outer area.
        findViewById(R.id.outer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        avatarView = findViewById(R.id.avatar);

        titleView = findViewById(butterknife.R.id.title);
        descView = findViewById(R.id.desc);

        rewardView = findViewById(R.id.reward);
        unitView = findViewById(R.id.unit);

        balanceView = findViewById(R.id.balance);

        // Each list item is a RedPacketRecode, so the cast holds; the click only posts the
        // record's uid under the "user" key.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ChatsServiceBackend.RedPacketRecode note = (ChatsServiceBackend.RedPacketRecode) adapter.getItem(position);
                EventBus.getDefault().post(new ValueHolder("user", note.uid));
            }
        });

        // Fills the header from the passed-in response so the dialog is not blank while the
        // refresh runs; nullToEmpty turns missing fields into empty text.
        if (!Strings.isNullOrEmpty(redpacketRes.avatar)) {
            NetworkConfig.getPicasso().load(redpacketRes.avatar).into(avatarView);
        }
        titleView.setText(Strings.nullToEmpty(redpacketRes.title));
        descView.setText(Strings.nullToEmpty(redpacketRes.desc));
        rewardView.setText(Strings.nullToEmpty(redpacketRes.reward));
        unitView.setText(Strings.nullToEmpty(redpacketRes.unit));
        balanceView.setText(Strings.nullToEmpty(redpacketRes.balance));
        // When the first button has a label, the plain close button is replaced by the withdraw
        // area. Without resBt1Act the button is still shown but has no click handler, so tapping
        // it does nothing.
        if (!Strings.isNullOrEmpty(redpacketRes.resBt1)) {
            findViewById(R.id.close).setVisibility(View.GONE);
            findViewById(R.id.withdraw).setVisibility(View.VISIBLE);
            View bt1 = findViewById(R.id.bt1);
            bt1.setVisibility(View.VISIBLE);
            TextView bt1text = findViewById(R.id.bt1text);
            bt1text.setText(redpacketRes.resBt1);
            if (!Strings.isNullOrEmpty(redpacketRes.resBt1Act)) {
                // The debounced listener keeps a quick double tap from posting the action twice
                // before dismiss takes effect.
                findViewById(R.id.bt1).setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        EventBus.getDefault().post(new ValueHolder(redpacketRes.resBt1Act, redpacketRes.resBt1P0, redpacketRes.resBt1P1));
                        RedPacketOpenedDialog.this.dismiss();
                    }
                });
            }
        }

        // Uses the same swap as the first button, so if either label is present the close button
        // is hidden; bt2 can also show an optional flag label.
        if (!Strings.isNullOrEmpty(redpacketRes.resBt2)) {
            findViewById(R.id.close).setVisibility(View.GONE);
            findViewById(R.id.withdraw).setVisibility(View.VISIBLE);
            View bt2 = findViewById(R.id.bt2);
            bt2.setVisibility(View.VISIBLE);
            TextView bt2text = findViewById(R.id.bt2text);
            bt2text.setText(redpacketRes.resBt2);
            if (!Strings.isNullOrEmpty(redpacketRes.resBt2Flag)) {
                TextView bt2flag = findViewById(R.id.bt2flag);
                bt2flag.setVisibility(View.VISIBLE);
                bt2flag.setText(redpacketRes.resBt2Flag);
            }
            if (!Strings.isNullOrEmpty(redpacketRes.resBt2Act)) {
                findViewById(R.id.bt2).setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        EventBus.getDefault().post(new ValueHolder(redpacketRes.resBt2Act, redpacketRes.resBt2P0, redpacketRes.resBt2P1));
                        RedPacketOpenedDialog.this.dismiss();
                    }
                });
            }
        }

        // Runs last because the response callback writes into the views and the adapter bound
        // above.
        loadRedpacket();
    }

    @Override
    public void onDestroy() {
        // onDestroy is where the owner learns that the popup has closed, whichever path dismissed
        // it.
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.redpacket_res;
    }

    // Fetches the latest red packet state and refreshes the dialog with it.
    public final void loadRedpacket() {
        // The dialog is built from an Activity in open(), so the cast holds; the activity is also
        // needed for the toasts and the ApiCallback.
        Activity activity = (Activity) getContext();
        if (activity == null) {
            return;
        }
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getRedpacket(redpacketRes.id, true, "", "", "").enqueue(new ApiCallback<ChatsServiceBackend.GetRedpacketRes>(activity) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.GetRedpacketRes> call, Throwable t) {
                // On a network failure the dialog closes rather than leaving stale data on screen.
                ToastUtils.show(activity, "网络异常,请稍后再试");
                RedPacketOpenedDialog.this.dismiss();
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.GetRedpacketRes> call, Response<ChatsServiceBackend.GetRedpacketRes> response) {
                ChatsServiceBackend.GetRedpacketRes res = response.body();
                // A non-2xx status or an empty body is handled like a failure: the user sees a
                // toast and the dialog is dismissed.
                if (response.isSuccessful() && res != null) {
                    if (!Strings.isNullOrEmpty(res.avatar)) {
                        NetworkConfig.getPicasso().load(res.avatar).into(avatarView);
                    }

                    // desc is set first, so for state 2 it is overwritten with res.message just
                    // below.
                    descView.setText(Strings.nullToEmpty(res.desc));
                    // State 1 shows the reward box with the amount and unit, and state 2 hides it
                    // and shows the message instead. Any other state leaves the box visibility
                    // unchanged but still updates the other fields.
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

                    // Replaces the whole record list with the fresh response rather than appending
                    // to it.
                    adapter.setNewData(res.recodes);
                } else {
                    ToastUtils.show(activity, "网络异常,请稍后再试");
                    RedPacketOpenedDialog.this.dismiss();
                }
            }
        });
    }


    /**
     * Binds one row of list_item_redpacket_recode for each claim record.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<ChatsServiceBackend.RedPacketRecode, BaseViewHolder> {
        public QuickAdapter() {
            super(R.layout.list_item_redpacket_recode);
        }

        @Override
        public void convert(BaseViewHolder helper, ChatsServiceBackend.RedPacketRecode item) {
            ImageView avatar = helper.getViewOrNull(R.id.avatar);
            if (avatar != null) {
                // Rows are recycled, so the image is cleared first; otherwise a record without an
                // avatar would keep the previous row's picture.
                avatar.setImageDrawable(null);
                if (!Strings.isNullOrEmpty(item.avatar)) {
                    NetworkConfig.getPicasso().load(item.avatar).into(avatar);
                }
            }
            helper.setText(R.id.name, item.name);
            helper.setText(butterknife.R.id.time, item.time);
            // The amount column shows the record's reward field.
            helper.setText(R.id.amount, item.reward);

        }
    }
}
