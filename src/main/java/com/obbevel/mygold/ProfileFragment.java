/*
 * Shows one user's profile: a list header with avatar, blurred background, nickname and counts,
 * above a three-column grid of that user's videos or liked videos loaded ten at a time. handleData
 * takes the user id and source, works out whether the profile is the logged-in user's, and calls
 * refreshPage when the id changes. refreshPage clears both cached lists, loads the profile and
 * reloads the videos tab. loadList keeps per-tab caches (videos, likes) and pushes results into
 * the adapter only while that tab is still current. Follow and unfollow flip profile.state after a
 * successful call, while other clicks are posted as EventBus events for other components to
 * handle.
 */
package com.obbevel.mygold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.squareup.picasso.Transformation;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;

import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.ScreenUtils;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;

import app.event.LoginState;
import app.event.SessionOptions;
import app.event.ValueHolder;

import ui.click.ClickCallback;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Per-user state lives in fields that handleData and refreshPage overwrite, so one instance can
 * show different users in turn.
 */
public class ProfileFragment extends BaseFragment {
    private View rootView;
    private QuickAdapter adapter;
    private RecyclerView recyclerView;
    private View headerView;
    /**
     * The top button sits in the list header and the bottom one in the fragment layout;
     * refreshFollowButtons keeps both in the same state.
     */
    private TextView followButtonTop;
    private TextView followButtonBottom;
    private TextView editProfileButton;
    private SwipeRefreshLayout refreshLayout;
    private TextView imessageButton;
    private View editBackground;
    private LinearLayout countsLayout;
    private boolean loading = false;
    /**
     * 0 selects the videos tab and 1 the likes tab; loadList responses for a tab that is no longer
     * current are cached but not shown.
     */
    private int currentTab = 0;
    private boolean initialized = false;
    /**
     * Set by handleData when uid matches AppServer.getUid(); it decides which header buttons
     * refreshPage shows and makes sendFollowRequest return early.
     */
    private boolean isSelf = false;
    /**
     * handleData turns null into "" for both source fields; sendFollowRequest sends a report time
     * of 0 when either is empty.
     */
    private String sourceId = "";
    private String sourceType = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be assigned first, because findView searches it.
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        refreshLayout = findView(R.id.swipeLayout);

        recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new QuickAdapter();
        // The header is inflated with the RecyclerView as parent but not attached, so it gets
        // matching layout params; the adapter shows it as its first item.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_header, recyclerView, false);
        adapter.addHeaderView(headerView);

        editProfileButton = headerView.findViewById(R.id.profile_edit);
        imessageButton = headerView.findViewById(R.id.imessage);
        editBackground = headerView.findViewById(R.id.edit_background);
        countsLayout = headerView.findViewById(R.id.counts);
        View settingsView = headerView.findViewById(R.id.settings);
        // The settings view is checked for null before use, unlike the other header views.
        if (settingsView != null) {
            settingsView.setOnClickListener(new ClickCallback() {
                @Override
                public void onClicked(View v) {
                    Intent intent = new Intent(getContext(), HelpActivity.class);
                    startActivity(intent);
                }
            });
        }
        countsLayout.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                // nickname stays null until loadProfile succeeds.
                EventBus.getDefault().post(new ValueHolder("followlist", uid, nickname));
            }
        });
        imessageButton.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                EventBus.getDefault().post(new ValueHolder("imessage", uid));
            }
        });
        editProfileButton.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                startEditProfile();
            }
        });
        editBackground.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                startEditProfile();
            }
        });

        followButtonTop = headerView.findViewById(R.id.addFollow);
        // The adapter is not yet set, so the header is not inside rootView, and this lookup of the
        // same id finds the button in the fragment layout.
        followButtonBottom = findView(R.id.addFollow);
        followButtonTop.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                sendFollowRequest();
            }
        });
        followButtonBottom.setOnClickListener(new ClickCallback() {
            @Override
            public void onClicked(View v) {
                sendFollowRequest();
            }
        });
        findView(R.id.img_back1).setOnClickListener(this::onTopBackClick);
        findView(R.id.img_back2).setOnClickListener(this::onBottomBackClick);
        View statusBarTop = findView(R.id.head_statusbar1);
        View statusBarBottom = findView(R.id.head_statusbar2);

        ScreenUtils.dp2px(getContext(), 220 - 48);

        recyclerView.setAdapter(adapter);

        // Load-more is on but does not fire when the first page does not fill the screen. The
        // empty view is shown together with the header, so the profile stays visible when a list
        // is empty.
        adapter.getLoadMoreModule().setEnableLoadMore(true);
        adapter.setFooterWithEmptyEnable(true);
        adapter.setHeaderWithEmptyEnable(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.setEmptyView(R.layout.list_item_empty);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPage();
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Starts true because the header is the first item and is on screen when the list
            // opens; only a change in this value triggers the swap.
            boolean attached = true;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Swap the two status bar headers when the profile header scrolls in or out of view
                if (attached != headerView.isAttachedToWindow()) {
                    // The header stops being attached to the window once the RecyclerView scrolls
                    // it off and detaches it, which is what drives the swap.
                    attached = headerView.isAttachedToWindow();
                    if (attached) {
                        statusBarTop.setVisibility(View.VISIBLE);
                        // The shown bar fades in over 200 ms, while the hidden one is set to alpha
                        // 0 at once so its next fade-in starts from transparent.
                        statusBarTop.animate().alpha(1).setDuration(200).start();

                        statusBarBottom.setVisibility(View.INVISIBLE);
                        statusBarBottom.setAlpha(0f);
                    } else {
                        statusBarBottom.setVisibility(View.VISIBLE);
                        statusBarBottom.animate().alpha(1).setDuration(200).start();

                        statusBarTop.setVisibility(View.INVISIBLE);
                        statusBarTop.setAlpha(0f);
                    }
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The click handler receives the adapter's whole current data set together with the
        // clicked position.
        adapter.setOnItemClickListener((adapter, view, position) -> onVideoClick(adapter, view, position));
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Uses whichever tab is current when the footer asks for more.
                loadList(currentTab, true);
            }
        });

        View videosTab = headerView.findViewById(R.id.videos);
        View likesTab = headerView.findViewById(R.id.likes);
        // Matches the initial currentTab of 0.
        videosTab.setSelected(true);

        videosTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                likesTab.setSelected(false);
                switchTab(0);
            }
        });

        likesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(true);
                videosTab.setSelected(false);
                switchTab(1);
            }
        });
        return rootView;
    }

    private void onVideoClick(BaseQuickAdapter adapter, View view, int position) {
        // ImmutableMap.of throws NullPointerException on a null value, so uid must be set before a
        // video can be clicked.
        EventBus.getDefault().post(new ValueHolder("userVideos", ImmutableMap.of("source", currentTab, "uid", uid, "list", adapter.getData(), "pos", position)));
    }

    private void onTopBackClick(View view) {
        notifyClose();
    }

    private void onBottomBackClick(View view) {
        notifyClose();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible restores the status bar styling.
        if (!hidden)
            updateStatusBar();
    }

    @Override
    public void onLogin(LoginState loginState) {
        super.onLogin(loginState);
        // A login changes who is logged in and the follow state, so the whole page is reloaded.
        refreshPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatusBar();
    }

    public void updateStatusBar() {
        // A hidden fragment leaves the window's status bar alone.
        if (isHidden()) {
            return;
        }
        StatusBarUtils.setLightMode(getActivity(), true);
        // Clearing FLAG_FULLSCREEN keeps the status bar visible on this screen.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void startEditProfile() {
        Intent intent = new Intent(getContext(), EditProfileActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Searches only rootView, so it works after onCreateView; views inside the list header must be
     * looked up through headerView.
     */
    private <T extends View> T findView(int resId) {
        return rootView.findViewById(resId);
    }

    /**
     * With loadMore false the tab reloads from offset 0; with loadMore true it continues after
     * what is cached. For example, with 20 cached videos a load-more asks for offset 20, limit 10.
     */
    private void loadList(int tab, boolean loadMore) {
        if (loadMore && !loading) {
            loading = true;
        }
        Call<List<FeedVideoItem>> fc = null;
        boolean reset = !loadMore;
        if (!loadMore) {
            loading = false;
        }
        if (tab == 0) {
            // The offset equals the number of items already cached for the tab, or 0 on reset.
            int offset = reset ? 0 : (videos == null ? 0 : videos.size());
            fc = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).getUserVideos(uid, offset, 10);
        } else if (tab == 1) {
            int offset = reset ? 0 : (likes == null ? 0 : likes.size());
            fc = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).getUserLikes(uid, offset, 10);
        }
        if (fc != null) {
            boolean finalReset = reset;
            fc.enqueue(new ApiCallback<List<FeedVideoItem>>(getActivity()) {
                @Override
                public void onResponse(Call<List<FeedVideoItem>> call, Response<List<FeedVideoItem>> response) {
                    // The swipe spinner is stopped on every outcome.
                    refreshLayout.setRefreshing(false);
                    if (response.isSuccessful() && response.body() != null) {
                        // Both caches are updated even if the user has left the tab, so switchTab
                        // can show them later without a request.
                        if (tab == 0) {
                            if (finalReset) {
                                videos = new LinkedList<>();
                            } else {
                                if (videos == null)
                                    videos = new LinkedList<>();
                            }
                            videos.addAll(response.body());
                        } else if (tab == 1) {
                            if (finalReset) {
                                likes = new LinkedList<>();
                            } else {
                                if (likes == null)
                                    likes = new LinkedList<>();
                            }
                            likes.addAll(response.body());
                        }
                        // If the user switched tabs while the request was running, the adapter is
                        // left showing the other tab.
                        if (tab != currentTab) {
                            return;
                        }
                        if (finalReset) {
                            adapter.setNewData(response.body());
                        } else {
                            adapter.addData(response.body());
                        }
                        if (loadMore) {
                            // A full page of 10 means more may exist; a shorter page, such as 7
                            // items, ends load-more.
                            if (!response.body().isEmpty() && response.body().size() >= 10) {
                                adapter.getLoadMoreModule().loadMoreComplete();
                            } else {
                                adapter.getLoadMoreModule().loadMoreEnd();
                            }
                        }
                    } else {
                        // Only load-more failures go to the footer; a failed reset just shows a
                        // toast.
                        if (loadMore) {
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                        ToastUtils.show(getActivity(), "网络异常：" + response.message());
                    }
                }

                @Override
                public void onFailure(Call<List<FeedVideoItem>> call, Throwable t) {
                    refreshLayout.setRefreshing(false);
                    if (loadMore) {
                        adapter.getLoadMoreModule().loadMoreFail();
                    }

                    // OkHttp reports a cancelled call as an IOException with message "Canceled";
                    // those pass silently.
                    if (t instanceof IOException && "Canceled".equals(t.getMessage())) {

                    } else {
                        ToastUtils.show(getActivity(), "网络异常：" + t.getMessage());
                    }

                }
            });
        }
    }

    private String nickname;

    /**
     * Fetches the profile for uid, fills the header and stores it in profile, which the follow
     * logic depends on.
     */
    private void loadProfile() {
        NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).getProfile(uid).enqueue(new ApiCallback<UgcVideoServiceBackend.GetProfileRes>(getActivity()) {
            @Override
            public void onFailure(Call<UgcVideoServiceBackend.GetProfileRes> call, Throwable t) {
                ToastUtils.show(getActivity(), "网络异常：" + t.getLocalizedMessage());
            }

            @Override
            public void onResponse(Call<UgcVideoServiceBackend.GetProfileRes> call, Response<UgcVideoServiceBackend.GetProfileRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    profile = response.body();
                    if (!Strings.isNullOrEmpty(profile.avatar)) {
                        ImageView avatar = headerView.findViewById(R.id.avatar);
                        NetworkConfig.getPicasso().load(profile.avatar).into(avatar);
                        ImageView header = headerView.findViewById(R.id.header);
                        // key() names this transformation in Picasso's cache; deriving it from the
                        // avatar URL keeps blurred images of different avatars apart.
                        NetworkConfig.getPicasso().load(profile.avatar).transform(new Transformation() {
                            @Override
                            public String key() {
                                return AppServer.md5(profile.avatar);
                            }

                            @Override
                            public Bitmap transform(Bitmap src) {
                                // ScriptIntrinsicBlur accepts radii above 0 and up to 25, so 20
                                // lies in range.
                                return applyBlur(getActivity(), src, 20);
                            }
                        }).into(header);
                    } else {
                        ((ImageView) headerView.findViewById(R.id.avatar)).setImageResource(R.drawable.profile_portrait_default);
                        ((ImageView) headerView.findViewById(R.id.header)).setImageResource(R.drawable.profile_portrait_default);
                    }

                    ((TextView) headerView.findViewById(R.id.nickname)).setText(profile.nickname);
                    // Kept for the follow-list event posted from the counts click.
                    nickname = profile.nickname;
                    TextView desc = headerView.findViewById(R.id.userdesc);
                    if (!Strings.isNullOrEmpty(profile.desc)) {
                        desc.setVisibility(View.VISIBLE);
                        desc.setText(profile.desc);
                    } else {
                        // The text is cleared as well as hidden, so a previous user's description
                        // does not remain.
                        desc.setVisibility(View.GONE);
                        desc.setText("");
                    }

                    ((TextView) findView(R.id.nickname1)).setText(profile.nickname);

                    ((TextView) headerView.findViewById(R.id.userId)).setText("编号:" + uid);
                    ((TextView) headerView.findViewById(R.id.followers)).setText(profile.follower);
                    ((TextView) headerView.findViewById(R.id.followed)).setText(profile.follow);
                    ((TextView) headerView.findViewById(R.id.videos)).setText("作品 " + profile.video);
                    ((TextView) headerView.findViewById(R.id.likes)).setText("喜欢 " + profile.stars);
                    // profile.state is known only now, so the follow buttons are repainted here.
                    refreshFollowButtons();
                } else {
                    ToastUtils.show(getActivity(), "网络异常：" + response.message());
                }
            }
        });
    }

    /**
     * Reselecting the current tab, or a tab with an empty cache, reloads it from the network;
     * otherwise the cache is shown. For example, with 20 videos and no likes cached, tapping likes
     * fetches likes, and tapping videos then shows the 20 cached videos without a request.
     */
    private void switchTab(int tab) {
        List<FeedVideoItem> list = null;
        if (tab == 0) {
            list = videos;
        } else if (tab == 1) {
            list = likes;
        }

        if (list == null) list = new LinkedList<>();

        if (currentTab == tab || list.isEmpty()) {
            loadList(tab, false);
        } else {
            // A copy is passed because loadList appends each page to both the cache and the
            // adapter; sharing one list would add every item twice.
            adapter.setNewData(new LinkedList<>(list));
        }

        // Set after the load starts, but the response runs later, so its check against currentTab
        // sees the new value.
        currentTab = tab;
    }

    private void refreshFollowButtons() {
        // getResources needs the fragment attached to a live activity, so nothing is painted
        // otherwise.
        if (profile != null && !(getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing())) {
            // State 0 means not followed, which is also when sendFollowRequest calls follow rather
            // than unFollow.
            if (profile.state == 0) {
                followButtonTop.setBackgroundResource(R.drawable.list_item_task_normal_button_enable);
                followButtonBottom.setBackgroundResource(R.drawable.list_item_task_normal_button_enable);
                followButtonTop.setText("+ 关注");
                followButtonBottom.setText("+ 关注");
                followButtonTop.setTextColor(getResources().getColor(R.color.white));
                followButtonBottom.setTextColor(getResources().getColor(R.color.white));
            } else {
                followButtonTop.setBackgroundResource(R.drawable.list_item_task_normal_button_disable);
                followButtonBottom.setBackgroundResource(R.drawable.list_item_task_normal_button_disable);
                followButtonTop.setText("已关注");
                followButtonBottom.setText("已关注");
                followButtonTop.setTextColor(getResources().getColor(R.color.gray));
                followButtonBottom.setTextColor(getResources().getColor(R.color.gray));
            }
        }
    }

    private void refreshPage() {
        // Returns early when the activity is gone, since profile and list loads need it.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        // Fresh empty caches make the following switchTab(0) load from the network.
        videos = new LinkedList<>();
        likes = new LinkedList<>();
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
        loadProfile();
        switchTab(0);
        // These views are null until onCreateView runs, so each is checked.
        if (followButtonTop != null)
            followButtonTop.setVisibility(isSelf ? View.INVISIBLE : View.VISIBLE);
        if (followButtonBottom != null)
            followButtonBottom.setVisibility(isSelf ? View.INVISIBLE : View.VISIBLE);
        if (editProfileButton != null)
            editProfileButton.setVisibility(isSelf ? View.VISIBLE : View.INVISIBLE);
        if (imessageButton != null)
            imessageButton.setVisibility(isSelf ? View.VISIBLE : View.INVISIBLE);
        if (editBackground != null)
            editBackground.setVisibility(isSelf ? View.VISIBLE : View.INVISIBLE);

        if (headerView != null) {
            // Syncs the tab highlight with currentTab, which switchTab(0) has just set to 0.
            View videosTab = headerView.findViewById(R.id.videos);
            View likesTab = headerView.findViewById(R.id.likes);
            if (currentTab == 0) {
                videosTab.setSelected(true);
                likesTab.setSelected(false);
            } else if (currentTab == 1) {
                likesTab.setSelected(true);
                videosTab.setSelected(false);
            }
        }
    }

    private UgcVideoServiceBackend.GetProfileRes profile;

    @Override
    public Payload createPayload() {
        // The payload carries only the shown user's id, in its first slot.
        Payload ret = new Payload();
        ret.first = uid;
        return ret;
    }

    private String uid;

    private void sendFollowRequest() {
        // A logged-out user gets a SessionOptions event instead of a request.
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new SessionOptions());
            return;
        }
        if (uid == null || isSelf || profile == null)
            return;
        Call<Void> c;
        // Unix time in seconds, replaced by 0 when the visit has no source type or id.
        long reportAt = System.currentTimeMillis() / 1000;
        if (sourceType.isEmpty() || sourceId.isEmpty())
            reportAt = 0;
        if (profile.state == 0) {
            c = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).follow(uid, sourceType, sourceId, reportAt);
        } else {
            c = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).unFollow(uid, sourceType, sourceId, reportAt);
        }

        c.enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                ToastUtils.show(getContext(), "网络异常，请稍候再试");
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    // The state is toggled locally instead of fetched again, so 0 becomes 1 and
                    // the buttons turn gray, and the other way round.
                    profile.state = profile.state == 0 ? 1 : 0;
                    refreshFollowButtons();
                } else {
                    ToastUtils.show(getContext(), "网络异常，请稍候再试");
                }
            }
        });
    }

    private List<FeedVideoItem> videos;
    private List<FeedVideoItem> likes;


    @Override
    public void handleData(Object obj, Object obj1, Object obj2) {

        String oldUid = uid;
        uid = (String) obj;
        sourceId = (String) obj1;
        sourceType = (String) obj2;
        if (Strings.isNullOrEmpty(sourceId))
            sourceId = "";
        if (Strings.isNullOrEmpty(sourceType))
            sourceType = "";
        // An empty id means the logged-in user's own profile.
        if (Strings.isNullOrEmpty(uid))
            uid = AppServer.getUid();
        if (uid.equals(AppServer.getUid())) {
            isSelf = true;
        } else {
            isSelf = false;
        }
        // With no login and still no id there is no profile to show, so a SessionOptions(false)
        // event is posted instead.
        if (!AppServer.hasBaseLogged() && Strings.isNullOrEmpty(uid)) {
            EventBus.getDefault().post(new SessionOptions(false));
        } else if (!Strings.nullToEmpty(oldUid).equals(uid)) {
            refreshPage();
        }

    }

    /**
     * Implementing LoadMoreModule makes the library build a load-more module through
     * addLoadMoreModule, which getLoadMoreModule then returns.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<FeedVideoItem, BaseViewHolder> implements LoadMoreModule {

        public QuickAdapter() {
            // Layout id 0 is passed because onCreateDefViewHolder supplies the item layout itself.
            super(0);
        }

        @Override
        public void convert(BaseViewHolder baseViewHolder, FeedVideoItem entity) {
            // 将 View 封装成 ImageView

            if (!Strings.isNullOrEmpty(entity.img)) {
                ImageView imageView = baseViewHolder.getViewOrNull(R.id.image);
                NetworkConfig.getPicasso().load(entity.img).into(imageView);
            }

            // The like count is bound for every item, even when it has no image.
            baseViewHolder.setText(R.id.count, entity.stars);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return super.createBaseViewHolder(parent, R.layout.list_item_profile_video);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }
    }

    /**
     * Blurs the bitmap in place and returns the same object; the U8_4 element expects four 8-bit
     * channels per pixel, as in ARGB_8888.
     */
    private static Bitmap applyBlur(Context context, Bitmap destBm, int radius) {
        // A RenderScript context is created for each call and destroyed after the copy back.
        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(rs, destBm);
        Allocation output = Allocation.createTyped(rs, input.getType());

        ScriptIntrinsicBlur scriptInstrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        scriptInstrinsic.setInput(input);
        scriptInstrinsic.setRadius(radius);
        scriptInstrinsic.forEach(output);

        // The result overwrites the input bitmap, so Picasso receives its own source back, already
        // blurred.
        output.copyTo(destBm);
        rs.destroy();
        return destBm;
    }


}
