/*
 * Implements a withdrawal flow as a chain of XPopup full-screen popups. showWithdrawOkView opens
 * WithdrawOkView, which loads withdraw info for a key and shows the amount options in a
 * four-column grid. Its button then does one of four things: opens a selection or info sub-popup,
 * starts a withdrawal, posts the server action over EventBus, or simply dismisses. A withdrawal
 * first gets a device session on a background thread, then submitWithdraw sends the request and
 * shows QuickWithdrawSuccess, ShowOkDlgView or a confirm dialog. Each item's colorflag marks the
 * selected option, and the caller's Runnable is handed along the chain, with each popup that
 * passes it on clearing its own copy.
 */
package com.obbevel.mygold.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.WebviewActivityPlus;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.GetMoneyInfoRes;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.WithdrawConfigItem;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.WithdrawReq;
import com.obbevel.mygold.chat.service.ChatsServiceBackend.WithdrawRes;
import com.obbevel.mygold.databinding.WithdrawOkBinding;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BreatheTextView;
import com.obbevel.mygold.utils.Reporter;

import app.ad.AdController;
import app.ad.RewardAdManager;
import app.event.ListItem;
import app.event.ValueHolder;
import app.net.RewardHelper;
import app.net.SoundPlayer;
import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;


import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;


import net.security.device.api.SecurityDevice;
import net.security.device.api.SecuritySession;
import butterknife.internal.DebouncingOnClickListener;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

/**
 * Holds only static nested popups, adapters and static helpers; it has no fields or instance
 * methods of its own.
 */
public class WithdrawOkDialog {

    /**
     * Grid adapter for withdraw options that swaps between four layouts, so selecting an item
     * rebinds it with a different layout rather than restyling the same views.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<WithdrawConfigItem, BaseViewHolder> {

        public QuickAdapter() {
            // The layout id passed here is 0 because onCreateDefViewHolder inflates a layout per
            // view type instead.
            super(0);
        }

        @Override
        public int getDefItemViewType(int position) {
            // Maps big and colorflag to view types 1 to 4, and any colorflag other than 1 counts
            // as unselected. For example, big=true with colorflag=0 gives 4, the big unselected
            // layout, while big=false with colorflag=1 gives 1.
            WithdrawConfigItem item = getData().get(position);

            if (item.big) {
                if (item.colorflag == 1) return 3;
                return 4;
            }
            else {
                if (item.colorflag == 1) return 1;
                return 2;
            }
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {

            // The view types here must match the numbers returned by getDefItemViewType.
            if (viewType == 1) {
                return createBaseViewHolder(parent, R.layout.item_money_withdraw_ok_option_selected);
            } else if (viewType == 2) {
                return createBaseViewHolder(parent, R.layout.item_money_withdraw_ok_option);
            } else if (viewType == 3) {
                return createBaseViewHolder(parent, R.layout.item_money_withdraw_ok_option_big_selected);
            } else if (viewType == 4) {
                return createBaseViewHolder(parent, R.layout.item_money_withdraw_ok_option_big);
            }

            return null;
        }

        @Override
        public void convert(BaseViewHolder helper, WithdrawConfigItem item) {
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setMaximumFractionDigits(2);

            // nullToEmpty makes a missing server field render as an empty string instead of
            // passing null to setText.
            helper.setText(R.id.tv_withdraw_option_money, Strings.nullToEmpty(item.rmbText3));
            helper.setText(R.id.tv_withdraw_option_desc, Strings.nullToEmpty(item.title));
            TextView unit = helper.findView(R.id.tv_withdraw_option_unit);
            // findView returns null when the inflated layout has no such view, so the unit is set
            // only when both the view and item.unit exist; otherwise the layout's own text stays.
            if (unit != null && item.unit != null) {
                unit.setText(item.unit);
            }

            helper.setText(R.id.flag1, Strings.nullToEmpty(item.flag1));
            helper.setText(R.id.flag2, Strings.nullToEmpty(item.flag2));
            // flag2 is hidden when empty, while flag1 keeps whatever visibility the layout gives
            // it.
            helper.setVisible(R.id.flag2, !Strings.isNullOrEmpty(item.flag2));

            // Used items show the used marker and are faded to 40% opacity; the click listener and
            // the preselection loop skip them.
            helper.setVisible(R.id.used, item.used);
            helper.itemView.setAlpha(item.used ? 0.4f : 1.0f);
        }
    }

    /**
     * Vertical list adapter for the sign options of one withdraw item; the row layout id comes
     * from the caller, and each field is rendered as HTML.
     */
    public static final class SelectSigndapter extends BaseQuickAdapter<ChatsServiceBackend.SignInfoItem, BaseViewHolder> {
        public SelectSigndapter(int id) {
            super(id);
        }

        @Override
        public void convert(@NonNull BaseViewHolder baseViewHolder, ChatsServiceBackend.SignInfoItem signInfoItem) {
            // Html.fromHtml gets an empty string for a null field, so rows with missing text show
            // blank instead of failing.
            baseViewHolder.setText(R.id.title, Html.fromHtml(Strings.nullToEmpty( signInfoItem.title)));
            baseViewHolder.setText(R.id.desc, Html.fromHtml(Strings.nullToEmpty(signInfoItem.desc)));
            baseViewHolder.setText(R.id.button, Html.fromHtml(Strings.nullToEmpty(signInfoItem.button)));
        }
    }

    /**
     * Main withdrawal popup: it fetches the withdraw info for key in onCreate, fills its views
     * from the response, and acts on the selected option when the ok button is pressed.
     */
    public static class WithdrawOkView extends FullScreenPopupView {
        /**
         * Run from onDestroy unless cleared first with setCallback(null), which happens whenever
         * the flow hands it to a withdrawal step.
         */
        public Runnable callback;
        /**
         * Sent to geWithdrawInfoV3 and passed on to every withdrawal step, sub-popup and reopened
         * popup.
         */
        public String key;

        public WithdrawOkView(@NonNull Context context, String key, Runnable callback) {
            super(context);
            this.callback = callback;
            this.key = key;
        }
        /**
         * Set in onCreate and set to null in onDestroy, so getBinding returns null once the popup
         * has been destroyed.
         */
        public WithdrawOkBinding binding;

        @Override public int getImplLayoutId() {
            return R.layout.withdraw_ok;
        }
        /**
         * handleSelectedItem returns without doing anything while this is still null.
         */
        public QuickAdapter adapter;

        /**
         * Set only after a successful info response. While it is null, handleSelectedItem does
         * nothing, so the button cannot act before the data arrives.
         */
        public GetMoneyInfoRes moneyInfo;

        @Override
        public void onCreate() {
            super.onCreate();

            // Binds to the view inflated from getImplLayoutId, and must run before any access
            // through binding.
            binding = WithdrawOkBinding.bind(getPopupImplView());

            // Application id check; both ids are constants in this build.
            if (TextUtils.equals("com.obbevel.jinmiao", "com.obbevel.miaokan")) {
                binding.contentLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.withdraw_ok_bg_3));
            } else {
                binding.contentLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.withdraw_ok_bg));
            }

            // Four columns; the SpanSizeLookup set below decides how many of them each item takes.
            RecyclerView mList = (RecyclerView)findViewById(R.id.list);
            GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 4);
            mList.setLayoutManager(linearLayoutManager);
            adapter = new QuickAdapter();
            mList.setAdapter(adapter);
            // Opens explain_url from the app config in WebviewActivityPlus when it is set;
            // otherwise it posts a ValueHolder("withdraw") for some other subscriber to handle.
            findViewById(R.id.img_help).setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    if (!Strings.isNullOrEmpty(AppServer.getConfig(getContext()).explain_url)) {

                        Intent intent = new Intent(getContext(), WebviewActivityPlus.class);
                        intent.putExtra("url", AppServer.getConfig(getContext()).explain_url);
                        getContext().startActivity(intent);
                    } else {
                        EventBus.getDefault().post(new ValueHolder("withdraw"));
                    }
                }
            });

            // Single selection: the clicked unused item gets colorflag 1 and every other unused
            // item gets 0.
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter,
                        @NonNull View view, int position) {
                    List<WithdrawConfigItem> list = (List<WithdrawConfigItem>) adapter.getData();

                    // A click on a used item returns before the loop, so the current selection
                    // stays where it was.
                    if (list.get(position).used) return;

                    // Used items keep their colorflag untouched. For example, with [A used, B, C]
                    // and a click on index 2, A is skipped, B becomes 0 and C becomes 1.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).used) continue;

                        if (i == position) {

                            list.get(i).colorflag = 1;

                            // A withdraw_any item also posts its action and param0 at the moment
                            // it is selected, not only when the ok button is pressed.
                            if ("withdraw_any".equals(list.get(i).action)) {
                                EventBus.getDefault().post(new ValueHolder(list.get(i).action, list.get(i).param0));
                            }

                        } else {
                            list.get(i).colorflag = 0;
                        }
                    }

                    // A full rebind is needed because colorflag changes the view type, and so the
                    // layout, of both the old and the new selection.
                    adapter.notifyDataSetChanged();
                }
            });

            // A lone item spans all 4 columns, a big item spans 2 and any other item spans 1. For
            // example, two big and four small items fill one row as 2+2 and the next as 1+1+1+1.
            linearLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (adapter.getItemCount() == 1) return 4;

                    // getItemOrNull returns null for an out-of-range position, which then falls
                    // through to a span of 1.
                    WithdrawConfigItem item = adapter.getItemOrNull(position);
                    if (item != null && item.big) return 2;

                    return 1;
                }
            });

            findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Close only calls dismiss(); any callback still held is then run by onDestroy.
            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // getContext() must be an Activity, because it is cast for ApiCallback here.
            ChatsServiceBackend server = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
            Call<GetMoneyInfoRes> res = server.geWithdrawInfoV3(key);
            res.enqueue(new ApiCallback<GetMoneyInfoRes>((Activity) getContext()) {
                @Override
                public void onFailure(Call<GetMoneyInfoRes> call, Throwable t) {
                    // Failure and error responses show a toast and call dismiss(), so the popup does not
                    // stay open empty.
                    dismiss();
                    ToastUtils.showCenterToast(getContext(), "网络异常，请稍后再试");
                }

                @Override
                public void onResponse(Call<GetMoneyInfoRes> call, Response<GetMoneyInfoRes> res) {
                    // A null body or a non-2xx status is treated like a network failure: toast,
                    // then dismiss().
                    if (res.body() == null || !res.isSuccessful()) {
                        ToastUtils.showCenterToast(getContext(), "网络异常，请稍后再试");
                        dismiss();
                        return;
                    }

                    // Kept so handleSelectedItem and the sub-popups can read the name and items
                    // after this callback returns.
                    moneyInfo = res.body();

                    TextView title0 = findViewById(R.id.title0);
                    // An empty title0 hides both title views. Otherwise one of two title styles is
                    // shown, and each style sets the visibility of all six views so that none of
                    // the other style remains.
                    if (Strings.isNullOrEmpty(res.body().title0)) {
                        title0.setVisibility(View.GONE);
                        findViewById(R.id.titleImg).setVisibility(View.GONE);
                    }
                    else {
                        // binding is null after onDestroy, so a response that arrives after the
                        // popup closed skips this block.
                        if (getBinding(WithdrawOkView.this) != null) {
                            if (TextUtils.equals("com.obbevel.jinmiao", "com.obbevel.miaokan")) {
                                getBinding(WithdrawOkView.this).title4Text.setVisibility(View.GONE);
                                getBinding(WithdrawOkView.this).titleImageView.setVisibility(View.GONE);
                                getBinding(WithdrawOkView.this).titleImage.setVisibility(View.VISIBLE);
                                getBinding(WithdrawOkView.this).titleText.setVisibility(View.VISIBLE);
                                getBinding(WithdrawOkView.this).titleText.setText(Strings.nullToEmpty(res.body().title0));
                                getBinding(WithdrawOkView.this).catImage.setVisibility(View.VISIBLE);
                            } else {
                                getBinding(WithdrawOkView.this).title4Text.setVisibility(View.VISIBLE);
                                getBinding(WithdrawOkView.this).titleImageView.setVisibility(View.VISIBLE);
                                getBinding(WithdrawOkView.this).title4Text.setText(Strings.nullToEmpty(res.body().title0));
                                getBinding(WithdrawOkView.this).titleImage.setVisibility(View.GONE);
                                getBinding(WithdrawOkView.this).titleText.setVisibility(View.GONE);
                                getBinding(WithdrawOkView.this).catImage.setVisibility(View.GONE);
                            }
                        }
                    }

                    ((TextView)findViewById(R.id.title1)).setText(Strings.nullToEmpty(res.body().title1));
                    ((TextView)findViewById(R.id.title2)).setText(Strings.nullToEmpty(res.body().title2));
                    ((TextView)findViewById(R.id.title3)).setText(Strings.nullToEmpty(res.body().title3));
                    ((TextView)findViewById(R.id.title4)).setText(Strings.nullToEmpty(res.body().title4));

                    ((TextView)findViewById(R.id.desc)).setText(Html.fromHtml(Strings.nullToEmpty(res.body().desc)));

                    // The desc text is set above in any case; desc_box is hidden when desc is
                    // empty so that no empty box is shown.
                    View desc = findViewById(R.id.desc_box);

                    if (Strings.isNullOrEmpty(res.body().desc)) {
                        desc.setVisibility(View.GONE);
                    } else {
                        desc.setVisibility(View.VISIBLE);
                    }

                    TextView note = findViewById(R.id.note);

                    if (Strings.isNullOrEmpty(res.body().note)) {
                        note.setVisibility(View.GONE);
                    } else {
                        note.setVisibility(View.VISIBLE);
                        note.setText(Strings.nullToEmpty(res.body().note));
                    }

                    // hot starts the breathing animation on the button, and any other value stops
                    // it explicitly.
                    BreatheTextView ok = findViewById(R.id.ok);
                    ok.setText(Strings.nullToEmpty(res.body().button));
                    if (res.body().hot) {
                        ok.startBreathe();
                    } else {
                        ok.stopBreathe();
                    }

                    // Replaces the listener set before the response; until the response arrives
                    // the ok button only calls dismiss().
                    ok.setOnClickListener(new DebouncingOnClickListener() {
                        @Override
                        public void doClick(View v) {
                            // An empty action falls through to the plain dismiss() at the end.
                            if (!Strings.isNullOrEmpty(res.body().action)) {
                                if ("showSelect".equals(res.body().action)) {
                                    // No dismiss() here: handleSelectedItem decides whether this view
                                    // stays open behind a sub-dialog or gets dismiss().
                                    handleSelectedItem((Activity)getContext(), key, WithdrawOkView.this);
                                    return;
                                }
                                else if ("withdrawInner".equals(res.body().action)) {
                                    showWithdrawByMoneyInfo((Activity)getContext(), key, res.body(), callback);
                                    // Cleared after the withdrawal got the callback, so the
                                    // dismiss() below does not run it a second time through
                                    // onDestroy.
                                    setCallback(null);
                                }
                                else {
                                    // Any other action is posted with both params, and the popup
                                    // then calls dismiss().
                                    EventBus.getDefault().post(new ValueHolder(res.body().action, res.body().param0, res.body().param1));
                                }
                            }

                            dismiss();
                        }
                    });

                    // descIcon controls the desc icon on its own, whether or not desc is empty.
                    findViewById(R.id.desc_icon).setVisibility(res.body().descIcon ? View.VISIBLE : View.GONE);

                    // On success the first unused item is preselected. For example, [used, X, Y]
                    // gives X colorflag 1 and Y 0. If every item is used, nothing is selected, and
                    // the showSelect button then leaves the popup open.
                    if (res.body().error == 0) {
                        boolean flag = false;

                        if (res.body().items != null) for (WithdrawConfigItem item : res.body().items) {
                            if (item.used) continue;

                            if (!flag) {
                                item.colorflag = 1;
                                flag = true;
                            } else {
                                item.colorflag = 0;
                            }
                        }

                        adapter.setNewData(res.body().items);
                    } else {
                        // A non-zero error shows the server message or the generic network text,
                        // then calls dismiss(), so no empty grid is left open.
                        if (Strings.isNullOrEmpty(res.body().message)) {
                            ToastUtils.showCenterToast(getContext(), "网络异常，请稍后再试");
                        } else {
                            ToastUtils.showCenterToast(getContext(), res.body().message);
                        }

                        dismiss();
                    }
                }
            });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The callback is copied to a local before it runs, and binding is cleared only after,
            // so the callback still runs even though later code then sees a null binding.
            Runnable tmp = callback;
            if (tmp != null) tmp.run();
            binding = null;
        }

        /**
         * Passing null is how each step takes over the callback, so that this popup's onDestroy no
         * longer runs it.
         */
        public void setCallback(Runnable callback) {
            this.callback = callback;
        }

        /**
         * Acts on the first item with colorflag 1. It returns early and leaves the popup open if
         * the adapter, moneyInfo or data is missing, or if no item is selected.
         */
        public final void handleSelectedItem(Activity activity, String key, WithdrawOkView view) {
            if (adapter == null) return;
            if (moneyInfo == null) return;
            List<WithdrawConfigItem> tmp = adapter.getData();
            if (tmp == null) return;

            WithdrawConfigItem item = null;
            for (WithdrawConfigItem i : tmp) {
                if (i.colorflag == 1) {
                    item = i;
                    break;
                }
            }
            if (item == null) return;

            // Opens the option list on top of this popup and shares the callback. This popup stays
            // open and keeps its callback until an option is picked there.
            if ("selectOption".equals(item.action)) {
                new XPopup.Builder(activity).dismissOnTouchOutside(true).hasShadowBg(true)
                        .asCustom(new WithdrawSelectView(activity, this, key, moneyInfo, item, callback))
                        .show();
            } else if ("showInfo".equals(item.action)) {
                new XPopup.Builder(activity).dismissOnTouchOutside(true).hasShadowBg(true)
                        .asCustom(new WithdrawInfoView(activity, this, key, moneyInfo, item))
                        .show();
            } else if ("withdrawInner".equals(item.action)) {
                // Hand the callback over to the withdrawal flow.
                Runnable withdrawCallback = callback;
                view.setCallback(null);
                // The request goes on in its own thread with the selected item's rmb, privilege
                // and speed, so dismissing this view right after does not stop it.
                requestSessionAndWithdraw(activity, key, item, withdrawCallback);
                view.dismiss();
            } else if (!Strings.isNullOrEmpty(item.action)) {
                // The third ValueHolder argument is always empty here, unlike the button path,
                // which passes param1.
                EventBus.getDefault().post(new ValueHolder(item.action, item.param0, ""));
                view.dismiss();
            } else {
                view.dismiss();
            }
        }

        /**
         * Static accessor that returns null after onDestroy; callers check for that before use.
         */
        public static WithdrawOkBinding getBinding(WithdrawOkView view) {
            return view.binding;
        }
    }

    /**
     * Shows details for one withdraw item. Its button either calls dismiss() or plays a rewarded
     * ad, depending on requireAd.
     */
    public static class WithdrawInfoView extends FullScreenPopupView {
        public GetMoneyInfoRes res;
        public String key;
        public WithdrawConfigItem item;
        /**
         * Held weakly so that this popup does not keep the withdrawal popup alive.
         */
        public WeakReference<WithdrawOkView> owner;
        public WithdrawInfoView(@NonNull Activity context, WithdrawOkView owner, String key, GetMoneyInfoRes res
                , WithdrawConfigItem item) {
            super(context);
            this.res = res;
            this.item = item;
            this.key = key;
            this.owner = new WeakReference<>(owner);
        }

        @Override public int getImplLayoutId() {
            return R.layout.withdraw_info_dlg;
        }

        @Override
        public void onCreate() {
            super.onCreate();

            findViewById(R.id.close).setOnClickListener(view -> {
                dismiss();
            });

            ((TextView)findViewById(R.id.amount)).setText(item.rmbText3);
            ((TextView)findViewById(R.id.name)).setText(res.name);
            // A tap on the note posts the response's noteAction with its params, and only when
            // noteAction is set.
            TextView note = findViewById(R.id.note);
            note.setText(item.note1);
            note.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    if (!Strings.isNullOrEmpty(res.noteAction)) {
                        EventBus.getDefault().post(new ValueHolder(res.noteAction, res.noteParam0, res.noteParam1));
                    }
                }
            });

            ((TextView)findViewById(R.id.note1)).setText(item.flagText);
            ((TextView)findViewById(R.id.button_text)).setText(item.button);

            // The ad icon shows exactly when the button will play an ad.
            findViewById(R.id.adicon).setVisibility(item.requireAd ? View.VISIBLE : View.GONE);

            findViewById(R.id.button).setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    // Without requireAd the button only calls dismiss(); no withdrawal starts here.
                    if (!item.requireAd) {
                        dismiss();
                        return;
                    }

                    Context context = getContext();

                    // The hint toast covers the time the ad takes to load; onShow and onComplete
                    // cancel it.
                    Toast toast = RewardAdManager.showHint((Activity)context);
                    // Tags the ad with roomType and msgId "withdraw" before showAd, which the
                    // reward handling can use.
                    RewardHelper.setAdInfo(ImmutableMap.of("roomType", "withdraw", "msgId", "withdraw"));

                    RewardAdManager.showAd(((Activity)context), "withdraw", new AdController.AdCallback() {
                        @Override
                        public void onShow() {
                            // Both popups call dismiss() once the ad is showing; the owner's
                            // onDestroy then runs its callback.
                            toast.cancel();
                            dismiss();

                            // owner may already be gone; in that case only this popup gets dismiss().
                            WithdrawOkView owner = WithdrawInfoView.this.owner.get();
                            if (owner == null) return;
                            owner.dismiss();
                        }

                        @Override
                        public void onComplete(boolean f) {
                            // f true shows a toast that the ad must finish to earn the reward;
                            // false shows one that the ad is not ready yet.
                            toast.cancel();
                            if (f) {
                                ToastUtils.showCenterToast(getContext(), "广告播放完成才能获得奖励哦");
                            } else {
                                ToastUtils.showCenterToast(getContext(), "广告还没有准备好，请稍后再试");
                            }
                        }

                        @Override
                        public void onError(String code) {
                            // Reopens a fresh withdrawal popup with the same key and a null
                            // callback, so closing it runs nothing.
                            showWithdrawOkView(((Activity)getContext()), key, null);
                        }
                    });
                }
            });
        }
    }

    /**
     * Lists the withdraw choices of one item. Picking one sets the item's speed and starts the
     * withdrawal, then closes both this popup and its owner.
     */
    public static class WithdrawSelectView extends FullScreenPopupView {
        public GetMoneyInfoRes res;
        public String  key;
        public WithdrawConfigItem item;
        /**
         * The owner's callback, handed on to the withdrawal when an option is picked.
         */
        public Runnable callback;
        public WeakReference<WithdrawOkView> owner;
        public WithdrawSelectView(Activity context, WithdrawOkView owner, String key, GetMoneyInfoRes res
        , WithdrawConfigItem item, Runnable callback) {
            super(context);
            this.res = res;
            this.item = item;
            this.key = key;
            this.callback = callback;
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public int getImplLayoutId() {
            return R.layout.withdraw_select;
        }

        @Override
        public void onCreate() {
            super.onCreate();

            ((TextView)findViewById(R.id.amount)).setText(Strings.nullToEmpty(item.rmbText3));
            ((TextView)findViewById(R.id.name)).setText(Strings.nullToEmpty(res.name));

            RecyclerView mList = (RecyclerView)findViewById(R.id.recyclerView);
            mList.setLayoutManager(new LinearLayoutManager(getContext()));
            BaseQuickAdapter<ChatsServiceBackend.SignInfoItem, BaseViewHolder> adapter = new SelectSigndapter(R.layout.sign_withdraw_select_item);
            mList.setAdapter(adapter);
            // The rows are the item's own items list.
            adapter.setNewInstance(item.items);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                    // This local item shadows the item field, so the withdraw item is reached
                    // through WithdrawSelectView.this.item.
                    ChatsServiceBackend.SignInfoItem item = (ChatsServiceBackend.SignInfoItem) baseQuickAdapter.getItem(i);

                    Reporter.report("WithdrawOkDialog", "", 0, 0, "select", "selectWithdraw",
                            ImmutableMap.of("type", Strings.nullToEmpty(item.type)));
                    dismiss();
                    WithdrawOkView owner = WithdrawSelectView.this.owner.get();
                    if (owner != null) {
                        // Cleared before owner.dismiss() below, so the owner's onDestroy does not
                        // run the callback that the withdrawal now holds.
                        owner.setCallback(null);
                    }

                    // Writes the chosen type into the shared withdraw item, which submitWithdraw
                    // then sends as speed.
                    WithdrawSelectView.this.item.speed = item.type;
                    requestSessionAndWithdraw((Activity)getContext(), WithdrawSelectView.this.key
                            , WithdrawSelectView.this.item, callback);

                    if (owner != null) {
                        owner.dismiss();
                    }
                }
            });

            findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    // Closing only reports the event; the owner stays open and still holds its
                    // callback.
                    Reporter.report("WithdrawOkDialog", "", 0, 0, "clickClose", "selectWithdraw",
                            null);
                }
            });
        }
    }

    /**
     * Plays the button sound unless muted and opens the popup with no animation. A tap outside
     * calls dismiss(), which runs callback through onDestroy.
     */
    public static void showWithdrawOkView(Activity activity, String key, Runnable callback) {
        SoundPlayer.playButtonSoundUnlessMuted(activity);

        XPopup.Builder builder = new XPopup.Builder(activity);
        builder.dismissOnTouchOutside(true);
        builder.hasShadowBg(true);
        builder.popupAnimation(PopupAnimation.NoAnimation);
        builder.asCustom(new WithdrawOkView(activity, key, callback)).show();
    }
    public static void selectWithdrawItem(Activity activity, String key, GetMoneyInfoRes info,
                                          Runnable callback) {

        // A null info returns at once without running callback.
        if (info == null) return;

        if (info.items != null && info.items.size() != 0) {
            // The first item with enable set is withdrawn. If none is enabled, nothing is sent and
            // callback never runs.
            for (WithdrawConfigItem con : info.items) {
                if (con.enable) {
                    requestSessionAndWithdraw(activity, key, con, callback);
                    return;
                }
            }
        } else {
            // With no items, a bare item is built whose only set field is privilege = info.param0;
            // amount and speed stay at the field defaults.
            WithdrawConfigItem con = new WithdrawConfigItem();
            con.privilege = info.param0;
            requestSessionAndWithdraw(activity, key, con, callback);
        }
    }

    public static void requestSessionAndWithdraw(Activity activity, String key, WithdrawConfigItem con, Runnable callback) {
        // The device session is fetched off the main thread; the withdrawal is then sent from the UI thread.
        new Thread() {
            @Override
            public void run() {


                    // This call runs on the worker thread, which keeps the main thread free while
                    // the session is fetched.
                    SecuritySession session = SecurityDevice.getInstance().getSession();

                    // Any code other than 10000 is reported and ends the flow silently: no toast
                    // and no callback.
                    if (10000 != session.code) {
                        Reporter.report("WithdrawOkDialog", "", 0, 0, "getSessionFailed", "SecurityDevice",
                                ImmutableMap.of("code", Integer.toString(session.code)));
                        return;
                    }

                    Reporter.report("WithdrawOkDialog", "", 0, 0, "getSessionOk", "SecurityDevice",
                            ImmutableMap.of("session", Strings.nullToEmpty(session.session)));

                    // Stops here if the activity is gone, so no UI is touched and no request is
                    // sent for a closed screen.
                    if (activity.isDestroyed() || activity.isFinishing()) return;

                    activity.runOnUiThread(() -> {
                        // The session string becomes the request's deviceToken.
                        submitWithdraw(activity, key, con, callback, session.session);
                    });
            }
        }.start();
    }

    public static void submitWithdraw(Activity activity, String key, WithdrawConfigItem con, Runnable callback, String session) {

        // The request copies rmb, privilege and speed from the item, plus the device session.
        WithdrawReq withdrawReq = new ChatsServiceBackend.WithdrawReq();
        withdrawReq.amount = con.rmb;
        withdrawReq.privilege = con.privilege;
        withdrawReq.deviceToken = session;
        withdrawReq.speed = con.speed;

        ChatsServiceBackend server = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
        Call<ChatsServiceBackend.WithdrawRes> res = server.withdrawV2(withdrawReq);
        res.enqueue(new ApiCallback<ChatsServiceBackend.WithdrawRes>(activity) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.WithdrawRes> call, Throwable t) {
                // Failures show a toast only, and the callback is not run.
                ToastUtils.show(activity, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.WithdrawRes> call, Response<ChatsServiceBackend.WithdrawRes> res) {
                if (res.body() == null || !res.isSuccessful()) {
                    ToastUtils.show(activity, "网络异常，请稍后再试");
                    return;
                }

                if (res.body().error == 0) {
                    ChatsServiceBackend.WithdrawRes dd = res.body();

                    // A "calendar" action shows QuickWithdrawSuccess, which receives no callback;
                    // any other success goes to the result popup together with the callback.
                    if ("calendar".equals(dd.action)) {
                        XPopup.Builder builder = new XPopup.Builder(activity).popupAnimation(PopupAnimation.NoAnimation);
                        builder.dismissOnTouchOutside(true);
                        builder.hasShadowBg(true);
                        builder.asCustom(new QuickWithdrawSuccess(activity, dd)).show();
                    }
                    else {
                        showOkDialog(activity, key, res.body(), callback);
                    }
                } else {
                    // A non-zero error shows the message as HTML in a confirm dialog with one
                    // button and no callback.
                    new XPopup.Builder(activity).asConfirm("提现说明",
                            Html.fromHtml(Strings.nullToEmpty(res.body().message)), null, "知道了",
                            null, null, true).show();
                }
            }
        });
    }

    /**
     * Claims the reward under the fixed key "withdraw_ok" and sends the ad string passed in.
     */
    public static void claimTaskRewardRequest(Activity context, String ad) {
        ChatsServiceBackend.TaskRewardReq request = new ChatsServiceBackend.TaskRewardReq();
        request.key = "withdraw_ok";
        request.ad = ad;
        ChatsServiceBackend server = NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class);
        Call<ChatsServiceBackend.TaskRewardRes> res = server.taskReward(request);
        res.enqueue(new ApiCallback<ChatsServiceBackend.TaskRewardRes>(context) {
            @Override
            public void onFailure(Call<ChatsServiceBackend.TaskRewardRes> call, Throwable t) {
                ToastUtils.show(context, "网络异常，请稍后再试");
            }

            @Override
            public void onResponse(Call<ChatsServiceBackend.TaskRewardRes> call, Response<ChatsServiceBackend.TaskRewardRes> res) {
                if (res.body() == null || !res.isSuccessful()) {
                    ToastUtils.show(context, "网络异常，请稍后再试");
                    return;
                }

                // On success the reward and desc go to RewardHelper's toast; on error the server
                // message is shown, or the generic text if it is empty.
                if (res.body().error == 0) {
                    RewardHelper.showRewardToast(context, res.body().reward, res.body().desc);
                } else {
                    if (!Strings.isNullOrEmpty(res.body().message)) {
                        ToastUtils.show(context, res.body().message);
                    } else {
                        ToastUtils.show(context, "网络异常，请稍后再试");
                    }
                }
            }
        });
    }

    /**
     * Plain delegate; ShowAdDlgView's ad error path calls this.
     */
    public static void claimTaskReward(Activity context, String ad) {
        claimTaskRewardRequest(context, ad);
    }

    /**
     * Opens the rewarded-video offer popup, with a tap outside allowed to dismiss it.
     */
    public static void showAdDlg(Activity activity, String key, WithdrawRes res, Runnable callback) {
        new XPopup.Builder(activity)
                .dismissOnTouchOutside(true)
                .popupAnimation(PopupAnimation.NoAnimation)
                .hasShadowBg(true)
                .asCustom(new ShowAdDlgView(activity, key, res, callback))
                .show();
    }

    /**
     * Plain delegate to showAdDlg, used by ShowOkDlgView.onDestroy.
     */
    public static void showAdDialog(Activity activity, String key, WithdrawRes res, Runnable callback) {
        showAdDlg(activity, key, res, callback);
    }

    public static void showOkDlg(Activity activity, String key, WithdrawRes res, Runnable callback) {

        new XPopup.Builder(activity)
                .dismissOnTouchOutside(true)
                .popupAnimation(PopupAnimation.NoAnimation)
                .hasShadowBg(true)
                .asCustom(new ShowOkDlgView(activity, key, res, callback))
                .show();
    }

    /**
     * Plain delegate to showOkDlg, used for every successful withdrawal that is not a calendar
     * action.
     */
    public static void showOkDialog(Activity activity, String key, WithdrawRes res, Runnable callback) {

        showOkDlg(activity, key, res, callback);
    }


    /**
     * Success popup for calendar withdrawals. Its confirm button posts a calendar event with
     * param0.
     */
    public static class QuickWithdrawSuccess extends FullScreenPopupView {
        public WithdrawRes res;

        public QuickWithdrawSuccess(@NonNull Activity context, WithdrawRes res) {
            super(context);
            this.res = res;
        }

        @Override
        public int getImplLayoutId() {
            return R.layout.dialog_quick_withdraw_success;
        }

        private void onCloseClick(View v) {
            dismiss();
        }

        @Override
        public void onCreate() {
            super.onCreate();

            findViewById(R.id.img_dialog_close).setOnClickListener(this::onCloseClick);

            // Plays the button sound; the true argument is passed straight to SoundPlayer.
            SoundPlayer.playButtonSound(getContext(), true);

            ((TextView) findViewById(R.id.tv_dialog_title)).setText(Html.fromHtml(Strings.nullToEmpty(res.title1)));

            TextView desc = findViewById(R.id.tv_desc);
            // When title2 is empty the desc view is hidden.
            if (Strings.isNullOrEmpty(res.title2)) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setText(Html.fromHtml(Strings.nullToEmpty(res.title2)));
            }

            TextView sure = findViewById(R.id.tv_sure);
            sure.setText(Html.fromHtml(Strings.nullToEmpty(res.title3)));
            sure.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    // Posts the calendar event with param0 before dismiss().
                    EventBus.getDefault().post(new ValueHolder("calendar", res.param0, "withdraw"));
                    dismiss();
                }
            });

            // INVISIBLE rather than GONE, so the two light images keep their space in the layout.
            findViewById(R.id.img_light2).setVisibility(View.INVISIBLE);
            findViewById(R.id.img_light).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a withdrawal result and calls dismiss() on its own after a delay. Its F either hands the
     * callback to the ad popup or runs it.
     */
    public static class ShowOkDlgView extends FullScreenPopupView {
        public WithdrawRes res;
        public String key;
        public Runnable callback;
        public ShowOkDlgView(Activity activity, String key, WithdrawRes res, Runnable callback) {
            super(activity);
            this.key = key;
            this.res = res;
            this.callback = callback;
        }

        @Override public int getImplLayoutId() {
            return R.layout.withdraw_progress_dlg;
        }

        private void onCloseClick(View v) {
            dismiss();
        }

        @Override
        public void onCreate() {
            super.onCreate();

            findViewById(R.id.close).setOnClickListener(this::onCloseClick);
            ((TextView)findViewById(R.id.amount)).setText(res.rmb);
            ((TextView)findViewById(R.id.name)).setText(res.userName);

            // Calls dismiss() on its own after 3000 ms, which leads to onDestroy and the next
            // step.
            postDelayed(this::dismiss, 3 * 1000);

            TextView flag = findViewById(R.id.flag);

            // An empty lvFlag is made INVISIBLE, which keeps the flag's space in the layout.
            if (Strings.isNullOrEmpty(res.lvFlag)) {
                flag.setVisibility(View.INVISIBLE);
            } else {
                flag.setText(res.lvFlag);
                flag.setVisibility(View.VISIBLE);
            }

            // The notice fields are copied into a ListItem and posted over EventBus only when
            // noticeTitle is set.
            if (!Strings.isNullOrEmpty(res.noticeTitle)) {
                ListItem ll = new ListItem();
                ll.total = 3;
                ll.title = res.noticeTitle;
                ll.subtitle = res.noticeDesc;
                ll.count = 4000;
                ll.content = res.noticeAction;
                ll.footer = res.noticeParam0;
                ll.badge = res.noticeParam1;
                EventBus.getDefault().post(ll);
            }
        }

        @Override
        public void onDestroy() {
            String tmp = key;

            // Adds "_ok" unless the key already contains it. For example, "daily" becomes
            // "daily_ok", "a_ok_b" stays the same, and a null key becomes "_ok".
            if (!Strings.nullToEmpty(tmp).contains("_ok")) {
                tmp = Strings.nullToEmpty(tmp) + "_ok";
            }

            // For a "showad" action the callback passes to the ad offer popup; otherwise it runs
            // here.
            if ("showad".equals(res.action)) {
                showAdDialog((Activity)getContext(), tmp, res, callback);
            } else {
                if (callback != null) callback.run();
            }
        }
    }

    /**
     * Offers a rewarded video after a withdrawal. Whenever it is dismissed, it runs the callback
     * it was handed.
     */
    public static class ShowAdDlgView extends FullScreenPopupView {
        public WithdrawRes res;
        public String key;
        public Runnable callback;
        public ShowAdDlgView(Activity activity, String key, WithdrawRes res, Runnable callback) {
            super(activity);
            this.key = key;
            this.res = res;
            this.callback = callback;
        }

        @Override public int getImplLayoutId() {
            return R.layout.dialog_rewarded_video;
        }

        @Override
        public void onCreate() {
            super.onCreate();

            ((TextView)findViewById(R.id.title)).setText(Strings.nullToEmpty(res.title1));
            ((TextView)findViewById(R.id.desc)).setText(Strings.nullToEmpty(res.title2));

            TextView ok = findViewById(R.id.ok);

            // Clears any earlier ad info and preloads an ad, so one may be ready when ok is
            // pressed.
            RewardHelper.setAdInfo(null);
            RewardAdManager.preload((Activity)getContext());

            // param0 "money" shows image1; any other value, including null, shows image2.
            if ("money".equals(res.param0)) {
                findViewById(R.id.image2).setVisibility(View.GONE);
                findViewById(R.id.image1).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.image1).setVisibility(View.GONE);
                findViewById(R.id.image2).setVisibility(View.VISIBLE);
            }

            ok.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    // dismiss() comes before showAd, so onDestroy runs callback right away, before
                    // the ad has shown.
                    dismiss();
                    RewardAdManager.showAd(((Activity)getContext()), "", new AdController.AdCallback() {
                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onComplete(boolean f) {
                            if (f) {
                                ToastUtils.showCenterToast(getContext(), "视频没有看完，无法领取奖励");
                            } else {
                                ToastUtils.showCenterToast(getContext(), "广告还未准备好，下次再领吧");
                            }
                        }

                        @Override
                        public void onError(String code) {
                            // claimTaskReward is called from onError with the code, and a null
                            // code becomes an empty string.
                            claimTaskReward(((Activity) getContext()), code == null ? "" : code);
                        }
                    });
                }
            });

            ok.setText(Strings.nullToEmpty(res.title3));

            TextView close = findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            close.setText(Strings.nullToEmpty(res.title4));
        }

        @Override
        public void onDestroy() {
            // Runs on any dismissal: ok, close or a tap outside.
            if (callback != null) callback.run();
        }
    }

    /**
     * Plain delegate to selectWithdrawItem, used by the withdrawInner button action.
     */
    public static void showWithdrawByMoneyInfo(Activity activity, String key, GetMoneyInfoRes moneyInfo, Runnable callback) {
        selectWithdrawItem(activity, key, moneyInfo, callback);
    }
}
