/*
 * Runs a search screen with two tabs: a two-column grid of videos and a list of users. Both tabs
 * are first filled with hot lists, then with paged keyword results fetched from
 * UgcVideoServiceBackend through Retrofit. Submitting from the button or from the keyboard's
 * search action stores the keyword and loads the first page for the visible tab. It also clears
 * the videoDirty or userDirty flag of the hidden tab, so that tab reloads lazily the next time it
 * is selected. Scrolling to the end calls the same page loaders, which take their offset from the
 * accumulated userList or videoList. Taps become EventBus ValueHolder events keyed "profile" and
 * "userVideos", and the follow button sends its request directly.
 */
package com.obbevel.mygold;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.comment.CircleImageView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;

import org.jetbrains.annotations.NotNull;

import app.dialog.FormatUtils;
import app.event.ValueHolder;
import app.util2.ApiCallback;
import app.util2.DeviceInfo;
import app.util2.NetworkConfig;
import app.util2.StatusBarUtils;
import app.util2.ToastUtils;



import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends BaseFragment {
    /**
     * Binds user search results into suggest_item rows and, through LoadMoreModule, gives the user
     * list the load-more footer that loadUserPage completes, ends or fails.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<UgcVideoServiceBackend.SearchRes, BaseViewHolder> implements LoadMoreModule {
        public QuickAdapter() {
            // Layout id 0 is passed because onCreateDefViewHolder inflates the row layout itself.
            super(0);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NotNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NotNull BaseViewHolder holder, UgcVideoServiceBackend.SearchRes item) {
            // getViewOrNull returns null when the id is missing, and both views are used without a
            // check, so suggest_item must contain iv_head and addFollow.
            CircleImageView avatar = (CircleImageView)holder.getViewOrNull(R.id.iv_head);
            TextView follow=(TextView)holder.getViewOrNull(R.id.addFollow);
            if (!item.avatar.isEmpty())
                NetworkConfig.getPicasso().load(item.avatar).into(avatar);
            holder.setText(R.id.tv_uid, "用户ID:" + item.uid);
            holder.setText(R.id.tv_nickname,item.author);
            holder.setText(R.id.tv_followers,"粉丝数:"+item.followers);
            // A follow value of 0 means not followed and leaves the button clickable. Any other
            // value shows the followed style and disables the button, so a followed user cannot be
            // followed again from the row.
            if (0==item.follow){
                follow.setBackgroundResource(R.drawable.follow_bt_bg);
                follow.setText("+ 关注");
                follow.setTextColor(Color.rgb(255,255,255));
                follow.setEnabled(true);
            }
            else {
                follow.setBackgroundResource(R.drawable.followed_bt_bg);
                follow.setText("已关注");
                follow.setTextColor(Color.parseColor("#FFBBBBBB"));
                follow.setEnabled(false);
            }
        }

        @NotNull
        @Override
        public BaseViewHolder onCreateDefViewHolder(@NotNull ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, R.layout.suggest_item);
        }
    }

    /**
     * Binds video search results and hot videos into list_item_search_video cells and provides the
     * load-more footer that loadVideoPage drives.
     */
    public static final class VideoQuickAdapter extends BaseQuickAdapter<FeedVideoItem, BaseViewHolder> implements LoadMoreModule {
        public VideoQuickAdapter() {
            super(0);
        }

        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NotNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public void convert(@NotNull BaseViewHolder holder, FeedVideoItem item) {
            // The cover and avatar are only requested when their URLs are non-null and non-empty.
            if (!Strings.isNullOrEmpty(item.img)) {
                ImageView view= (ImageView) holder.getViewOrNull(R.id.image);
                NetworkConfig.getPicasso().load(item.img).into(view);
            }
            if (!Strings.isNullOrEmpty(item.avatar))
                NetworkConfig.getPicasso().load(item.avatar).into((ImageView) holder.getViewOrNull(R.id.avatar));
            // stars arrives as text and is parsed here, so it must hold an integer or
            // Integer.valueOf throws. A positive count is shortened by
            // FormatUtils.formatCompactNumber. Zero or a negative count shows the fixed text
            // instead.
            int stars=Integer.valueOf(item.stars);
            if (stars>0)
                holder.setText(R.id.count,FormatUtils.formatCompactNumber(stars));
            else holder.setText(R.id.count,"666");
        }

        @NotNull
        @Override
        public BaseViewHolder onCreateDefViewHolder(@NotNull ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, R.layout.list_item_search_video);
        }
    }

    public EditText searchEdit;
    public RecyclerView userRecycler;
    public RecyclerView videoRecycler;
    public TabLayout tabLayout;
    public VideoQuickAdapter videoAdapter;
    public QuickAdapter userAdapter;
    public View rootView;
    public boolean userLoadingMore = false;
    /**
     * Accumulated keyword results for the user tab. Its size is the offset of the next load-more
     * request. Hot users are never added to it, so it stays null until the first search response.
     */
    public List<UgcVideoServiceBackend.SearchRes> userList;
    /**
     * Starts empty and changes only when a search is submitted. Text still being typed has no
     * effect on paging or on the userVideos event.
     */
    public String keyword = "";
    /**
     * When true, the video tab is left as it is on selection. A submit sets this false unless the
     * video tab is visible, and the next selection of that tab then reloads it and sets the flag
     * back to true. userDirty works the same way for the user tab.
     */
    public boolean videoDirty = true;
    public boolean userDirty = true;
    public List<FeedVideoItem> videoList;

    @Override
    public void handleData(Object o1, Object o2, Object o3) {
        uid=(String)o1;
        if (Strings.isNullOrEmpty(uid))
            uid= AppServer.getUid();
        if (uid.equals(AppServer.getUid()))
            isSelf=true;
        else
            isSelf=false;
        checkActivityState();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be assigned before any findView call, because findView searches inside it.
        rootView = inflater.inflate(R.layout.search_view, container, false);
        searchEdit=(EditText)findView(R.id.searchTextView);
        userRecycler = findView(R.id.recyclerview);
        userRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        userAdapter = new QuickAdapter();
        // Taps on these registered child views go to the OnItemChildClickListener below; the
        // addFollow tap is handled apart from all the others.
        userAdapter.addChildClickViewIds(R.id.iv_head);
        userAdapter.addChildClickViewIds(R.id.tv_nickname);
        userAdapter.addChildClickViewIds(R.id.tv_uid);
        userAdapter.addChildClickViewIds(R.id.tv_followers);
        userAdapter.addChildClickViewIds(R.id.addFollow);
        userRecycler.setAdapter(userAdapter);
        // Load more is only triggered by scrolling. With setEnableLoadMoreIfNotFullPage(false), a
        // first page too short to fill the screen does not request another page by itself.
        userAdapter.getLoadMoreModule().setEnableLoadMore(true);
        userAdapter.setFooterWithEmptyEnable(true);
        userAdapter.setHeaderWithEmptyEnable(true);
        userAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // The user list starts hidden because tab 0, the video tab, is the one selected at start.
        userRecycler.setVisibility(View.GONE);
        videoRecycler=findView(R.id.videorecylervidew);
        videoRecycler.setLayoutManager(new GridLayoutManager(getContext(),2));
        videoAdapter = new VideoQuickAdapter();
        videoRecycler.setAdapter(videoAdapter);
        videoAdapter.getLoadMoreModule().setEnableLoadMore(true);
        videoAdapter.setFooterWithEmptyEnable(true);
        videoAdapter.setHeaderWithEmptyEnable(true);
        videoAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        tabLayout = findView(R.id.item_group);
        // Tab 0 is selected before the listener is added, so this selection loads nothing.
        // Visibility is set by hand above to match it.
        tabLayout.getTabAt(0).select();
        tabLayout.setTabRippleColorResource(R.color.trans);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                switch (index) {
                    case 0:////说明点击了视频作品
                        userRecycler.setVisibility(View.GONE);
                        videoRecycler.setVisibility(View.VISIBLE);
                        // Reloads only when a submit marked this tab stale. For example, after a
                        // search on the user tab, videoDirty is false. The first switch to videos
                        // clears videoList, requests offset 0 for the keyword and sets the flag.
                        // Later switches only toggle visibility.
                        if (!videoDirty) {
                            videoDirty = true;
                            if (videoList != null) {
                                videoList.clear();
                            }
                            loadVideoPage(0, false);////加载视频
                        }
                        break;
                    case 1://说明点击了用户
                        videoRecycler.setVisibility(View.GONE);
                        userRecycler.setVisibility(View.VISIBLE);
                        if (!userDirty) {
                            userDirty = true;
                            if (userList != null) {
                                userList.clear();
                            }
                            loadUserPage(0, false);//加载用户
                        }
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Tapping a video cell posts the userVideos event with the whole adapter data and the
        // tapped position.
        videoAdapter.setOnItemClickListener((adapter, view, position) -> {
            postUserVideosEvent(adapter, view, position);
        });
        // Appends the next keyword page, using videoList.size() as the offset; the page argument
        // is not used.
        videoAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadVideoPage(0,true);
            }
        });
        userAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NotNull BaseQuickAdapter baseQuickAdapter, @NotNull View view, int pos) {
                int id=view.getId();
                if (id==R.id.addFollow){
                    UgcVideoServiceBackend.SearchRes item = (UgcVideoServiceBackend.SearchRes) baseQuickAdapter.getItem(pos);
                    TextView follow=view.findViewById(R.id.addFollow);
                    // A user with an empty uid gets no request. The button is disabled while the
                    // call is in flight, so repeated taps cannot send duplicate follow requests.
                    if (!item.uid.isEmpty()) {
                        follow.setEnabled(false);
                        NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).follow(item.uid, "", "",0L).enqueue(new Callback<Void>() {
                            @Override
                            public void onFailure(@NotNull Call<Void> call2, @NotNull Throwable throwable) {
                                ToastUtils.show(getContext(), "网络异常，请稍后再试");
                                follow.setEnabled(true);
                            }

                            @Override
                            public void onResponse(@NotNull Call<Void> call2, @NotNull Response<Void> response2) {
                                if (response2.isSuccessful()) {
                                    // Setting follow to 1 makes convert draw the followed,
                                    // disabled state if this row is bound again.
                                    item.follow = 1;
                                    follow.setBackgroundResource(R.drawable.list_item_task_normal_button_disable);
                                    follow.setText("已关注");
                                    follow.setTextColor(Color.rgb(128, 128, 128));
                                }
                                else {
                                    ToastUtils.show(getContext(), "网络异常，请稍后再试");
                                    // The button is re-enabled after a failure so the user can
                                    // retry.
                                    follow.setEnabled(true);
                                }
                            }
                        });
                    }
                }
                else {
                    // Any other registered child, such as the avatar, nickname, uid or follower
                    // count, opens the profile by posting the row's uid.
                    UgcVideoServiceBackend.SearchRes item = (UgcVideoServiceBackend.SearchRes) baseQuickAdapter.getItem(pos);
                    EventBus.getDefault().post(new ValueHolder("profile", item.uid));
                }
            }
        });
        userAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadUserPage(0,true);////加载更多用户
            }
        });
        final TextView searchBtn=findView(R.id.search_go_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is ignored and leaves the previous keyword and the shown results
                // in place.
                if (searchEdit.getText().length()>0){
                    keyword=searchEdit.getText().toString();
                    // Both flags are cleared first, then only the visible tab is reloaded and
                    // marked. The hidden tab reloads when it is next selected.
                    videoDirty=false;
                    userDirty=false;
                    if (tabLayout.getSelectedTabPosition()==0){
                        videoDirty=true;
                        if (videoList!=null)
                            videoList.clear();
                        loadVideoPage(0,false);////加载视频
                    }
                    else{
                        userDirty=true;
                        if (userList!=null)
                            userList.clear();
                        loadUserPage(0,false);//加载用户
                    }
                }
            }
        });
        View backView=findView(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard when the window has a decor view, so it does not stay
                // open after closing.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getActivity().getWindow().peekDecorView();
                if (view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Clearing the cached lists resets the next load-more offset to 0. The adapters
                // keep their rows, because these lists are separate copies of the responses.
                if (userList!=null){
                    userList.clear();}
                if (videoList!=null){
                    videoList.clear();
                }
                searchEdit.setText("");
                // The field is emptied before closing, so a reopened screen starts with no text.
                notifyClose();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is consumed even when the text is empty. Any other action
                // returns false so the default editor handling still runs.
                if (actionId== EditorInfo.IME_ACTION_SEARCH){
                    if (searchEdit.getText().length()>0){
                        keyword=searchEdit.getText().toString();
                        videoDirty=false;
                        userDirty=false;
                        if (tabLayout.getSelectedTabPosition()==0){
                            videoDirty=true;
                            if (videoList!=null)
                                videoList.clear();
                            loadVideoPage(0,false);////加载视频
                        }
                        else{
                            userDirty=true;
                            if (userList!=null)
                                userList.clear();
                            loadUserPage(0,false);//加载用户
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // Both hot lists are requested at view creation, so each tab shows content before any
        // keyword is submitted.
        loadHotVideos();
        loadHotUsers();
        return rootView;
    }

    /**
     * Fills the user adapter with the hot list without storing it in userList. loadMoreEnd marks
     * the footer as having no more data.
     */
    public final void loadHotUsers() {
        Call<List<UgcVideoServiceBackend.SearchRes>> call = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).hotList();
        if (call != null)
            call.enqueue(new ApiCallback<List<UgcVideoServiceBackend.SearchRes>>(getActivity()) {
                @Override
                public void onResponse(@NotNull Call<List<UgcVideoServiceBackend.SearchRes>> call2, @NotNull Response<List<UgcVideoServiceBackend.SearchRes>> response2) {
                    if (response2.isSuccessful() && response2.body()!=null) {
                        userAdapter.setNewData(response2.body());
                        userAdapter.getLoadMoreModule().loadMoreEnd();
                    } else ToastUtils.show(SearchFragment.this.getActivity(), "网络异常：" + response2.message());
                }

                @Override
                public void onFailure(@NotNull Call<List<UgcVideoServiceBackend.SearchRes>> call2, Throwable throwable) {
                    // A cancelled call reports an IOException with the message "Canceled". It is
                    // dropped without a toast.
                    if (throwable instanceof IOException && "Canceled".equals(throwable.getMessage()))
                        return;
                    ToastUtils.show(SearchFragment.this.getActivity(), "网络异常：" + throwable.getMessage());
                }
            });
    }

    /**
     * Same flow as loadHotUsers, applied to the video adapter with hotVideoList.
     */
    public final void loadHotVideos() {
        Call<List<FeedVideoItem>> call = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).hotVideoList();
        if (call != null)
            call.enqueue(new ApiCallback<List<FeedVideoItem>>(getActivity()) {
                @Override
                public void onResponse(@NotNull Call<List<FeedVideoItem>> call2, @NotNull Response<List<FeedVideoItem>> response2) {
                    if (response2.isSuccessful() && response2.body()!=null) {
                        videoAdapter.setNewData(response2.body());
                        videoAdapter.getLoadMoreModule().loadMoreEnd();
                    } else ToastUtils.show(SearchFragment.this.getActivity(), "网络异常：" + response2.message());
                }

                @Override
                public void onFailure(@NotNull Call<List<FeedVideoItem>> call2, Throwable throwable) {
                    if (throwable instanceof IOException && "Canceled".equals(throwable.getMessage()))
                        return;
                    ToastUtils.show(SearchFragment.this.getActivity(), "网络异常：" + throwable.getMessage());
                }
            });
    }


    /**
     * Fetches users matching the submitted keyword, 10 at a time. Unsubmitted text in searchEdit
     * is not used. pageToLoad is ignored.
     */
    public final void loadUserPage(int pageToLoad, boolean isLoadingMore) {
        // A refresh replaces everything from offset 0. A load-more appends after the rows already
        // held in userList.
        boolean isRefresh = !isLoadingMore;
        // userLoadingMore is set to true for load-more calls and back to false for refreshes.
        if (isLoadingMore && !userLoadingMore) {
            userLoadingMore = true;
        }
        if (isLoadingMore == false)
            userLoadingMore = false;
        // Example: after a refresh returns 10 users, userList holds 10, so the next load-more
        // sends offset 10 with a page size of 10.
        final int offset;
        if (isRefresh)
            offset = 0;
        else {
            int count = userList == null ? 0 : userList.size();
            offset = count;
        }
        // Sends the device id, the submitted keyword, the offset, a page size of 10 and a final
        // argument of 0.
        Call<List<UgcVideoServiceBackend.SearchRes>> call = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).searchList(DeviceInfo.getDeviceId(getContext()), keyword, offset, 10, 0);
        if (call != null)
            call.enqueue(new ApiCallback<List<UgcVideoServiceBackend.SearchRes>>(getActivity()) {
                @Override
                public void onResponse(@NotNull Call<List<UgcVideoServiceBackend.SearchRes>> call2, @NotNull Response<List<UgcVideoServiceBackend.SearchRes>> response2) {
                    if (response2.isSuccessful() && response2.body()!=null) {
                        // A refresh starts a new list so the next offset counts from 0. A
                        // load-more only creates the list when it is still null.
                        if (isRefresh)
                            userList = new LinkedList<>();
                        else if (userList == null)
                            userList = new LinkedList<>();
                        userList.addAll(response2.body());
                        // setNewData replaces the adapter rows on a refresh; addData appends below
                        // them on a load-more.
                        if (isRefresh)
                            userAdapter.setNewData(response2.body());
                        else
                            userAdapter.addData(response2.body());
                        // Only load-more calls update the footer. A full page of 10 calls
                        // loadMoreComplete so scrolling can fetch again. A page of 7 or 0 calls
                        // loadMoreEnd. Refreshes leave the footer state untouched.
                        if (isLoadingMore) {
                            if (!response2.body().isEmpty() && response2.body().size() >= 10)
                                userAdapter.getLoadMoreModule().loadMoreComplete();
                            else
                                userAdapter.getLoadMoreModule().loadMoreEnd();
                        }
                        // After each successful response the keyboard is hidden so the results are
                        // not covered by it.
                        InputMethodManager imm = (InputMethodManager) SearchFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        View view = SearchFragment.this.getActivity().getWindow().peekDecorView();
                        if (view != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        // The empty layout is set only when no user has been collected for the
                        // keyword across all pages.
                        if (userList.isEmpty())
                            userAdapter.setEmptyView(R.layout.user_item_empty);
                    } else {
                        // loadMoreFail lets the footer offer a retry. For a refresh, only the
                        // toast appears.
                        if (isLoadingMore)
                            userAdapter.getLoadMoreModule().loadMoreFail();
                        ToastUtils.show(SearchFragment.this.getActivity(), "网络异常：" + response2.message());
                    }
                }

                @Override
                public void onFailure(@NotNull Call<List<UgcVideoServiceBackend.SearchRes>> call2, Throwable throwable) {
                    // The footer is failed before the cancellation check, so even a cancelled
                    // load-more leaves the loading state.
                    if (isLoadingMore)
                        userAdapter.getLoadMoreModule().loadMoreFail();
                    if (throwable instanceof IOException && "Canceled".equals(throwable.getMessage()))
                        return;
                    ToastUtils.show(SearchFragment.this.getActivity(), "网络异常：" + throwable.getMessage());
                }
            });
    }


    /**
     * Same paging contract as loadUserPage: offset from videoList.size(), 10 per request, and the
     * query taken from the submitted keyword.
     */
    public final void loadVideoPage(int pageToLoad, boolean isLoadingMore) {
        // Mirrors loadUserPage for videos, without the loading flag and without hiding the
        // keyboard.
        boolean isRefresh = !isLoadingMore;
        final int offset;
        if (isRefresh)
            offset = 0;
        else {
            int count = videoList == null ? 0 : videoList.size();
            offset = count;
        }
        // Same arguments as the user search, except that the final argument is 1.
        Call<List<FeedVideoItem>> call = NetworkConfig.getApiRetrofit().create(UgcVideoServiceBackend.class).searchvideoList(DeviceInfo.getDeviceId(getContext()), keyword, offset, 10, 1);
        if (call != null)
            call.enqueue(new ApiCallback<List<FeedVideoItem>>(getActivity()) {
                @Override
                public void onResponse(@NotNull Call<List<FeedVideoItem>> call2, @NotNull Response<List<FeedVideoItem>> response2) {
                    if (response2.isSuccessful() && response2.body()!=null) {
                        if (isRefresh)
                            videoList = new LinkedList<>();
                        else if (videoList == null)
                            videoList = new LinkedList<>();
                        videoList.addAll(response2.body());
                        if (isRefresh) {
                            videoAdapter.setNewData(response2.body());
                        } else
                            videoAdapter.addData(response2.body());
                        // Example: a load-more returning 10 videos keeps the footer active, while
                        // one returning 3 ends it.
                        if (isLoadingMore) {
                            if (!response2.body().isEmpty() && response2.body().size() >= 10)
                                videoAdapter.getLoadMoreModule().loadMoreComplete();
                            else
                                videoAdapter.getLoadMoreModule().loadMoreEnd();
                        }
                        // The shared empty layout user_item_empty is also used for the video grid
                        // when no video matches.
                        if (videoList.isEmpty())
                            videoAdapter.setEmptyView(R.layout.user_item_empty);
                    } else {
                        if (isLoadingMore)
                            videoAdapter.getLoadMoreModule().loadMoreFail();
                        ToastUtils.show(SearchFragment.this.getActivity(), "网络异常：" + response2.message());
                    }
                }

                @Override
                public void onFailure(@NotNull Call<List<FeedVideoItem>> call2, Throwable throwable) {
                    if (isLoadingMore)
                        videoAdapter.getLoadMoreModule().loadMoreFail();
                    if (throwable instanceof IOException && "Canceled".equals(throwable.getMessage()))
                        return;
                    ToastUtils.show(SearchFragment.this.getActivity(), "网络异常：" + throwable.getMessage());
                }
            });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sends the current uid, all loaded videos, the tapped position and the keyword.
     * ImmutableMap.of rejects null values, so uid must have been set by handleData before a video
     * is tapped.
     */
    private void postUserVideosEvent(BaseQuickAdapter adapter, View view, int pos) {
        EventBus.getDefault().post(new ValueHolder("userVideos", ImmutableMap.of("source", 3, "uid", uid, "list", adapter.getData(), "pos", pos,"search",keyword)));
    }

    /**
     * Unchecked cast to the caller's expected type, so a wrong type only fails at the call site
     * with ClassCastException. It works only after onCreateView has set rootView.
     */
    public final <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    /**
     * Skipped while hidden. Otherwise it sets the light status bar style and clears
     * FLAG_FULLSCREEN so the status bar is shown.
     */
    public void showStatusBar() {
        if (isHidden())
            return;
        StatusBarUtils.setLightMode(getActivity(), true);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden == false)
            showStatusBar();
    }

    @Override
    public void onResume() {
        // Restores the status bar on resume as well, since another screen may have changed the
        // window flags.
        super.onResume();
        showStatusBar();
    }

    @Override
    public Payload createPayload() {
        Payload payload = new Payload();
        payload.first = uid;
        return payload;
    }

    /**
     * Set by handleData to the uid it receives, or to the logged-in uid when none is given. It is
     * also sent in the userVideos event and in createPayload.
     */
    public String uid;
    public boolean isSelf = false;

    public final void checkActivityState() {
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                if (getActivity().isDestroyed()) {
                }
            }
        }
    }
}
