/*
 * Defines a fragment that shows a profile-editing layout for one user, together with two list
 * adapters, one for user search results and one for video items. handleData resolves whose profile
 * is shown. If the passed uid is empty, it falls back to the logged-in user's uid and sets isSelf
 * from that comparison. createPayload later hands the resolved uid back out. Each adapter loads
 * images through the shared Picasso instance from NetworkConfig and sets row text and button state
 * from one item.
 */
package com.obbevel.mygold;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.comment.CircleImageView;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FeedVideoItem;
import com.obbevel.mygold.service.UgcVideoServiceBackend;
import com.obbevel.mygold.ui.BaseFragment;

import app.common.base.text.StringUtils;
import app.dialog.FormatUtils;
import app.util2.NetworkConfig;

/**
 * uid is written by handleData and read by createPayload, so createPayload returns null until
 * handleData has run.
 */
public class EditProfileFragment extends BaseFragment {
    public boolean isRefreshing=false;

    public View rootView;

    public boolean canLoadMore=true;

    public boolean showFollow=true;

    public String pendingTitle = "";

    public String uid;

    public boolean isSelf=false;

    /**
     * The 0 passed to super is never used for inflation, because onCreateDefViewHolder always
     * inflates suggest_item for every view type.
     */
    public static final class QuickAdapter extends BaseQuickAdapter<UgcVideoServiceBackend.SearchRes, BaseViewHolder> {

        public QuickAdapter() {
            super(0);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, R.layout.suggest_item);
        }

        @Override
        public void convert(BaseViewHolder holder, UgcVideoServiceBackend.SearchRes searchRes) {
            CircleImageView iv=holder.getViewOrNull(R.id.iv_head);
            TextView addFollow=holder.getViewOrNull(R.id.addFollow);
            // avatar must be non-null. An empty avatar skips the load and leaves the ImageView
            // showing whatever image it already had.
            if(!searchRes.avatar.isEmpty()) {
                NetworkConfig.getPicasso().load(searchRes.avatar).into(iv);
            }
            holder.setText(R.id.tv_uid,"用户ID:"+searchRes.uid);
            holder.setText(R.id.tv_nickname,searchRes.author);
            holder.setText(R.id.tv_followers,"粉丝数:"+searchRes.followers);
            // A follow value of 0 means not yet followed and gives an enabled white-text button.
            // Any other value, such as 1, gives a grey, disabled button, so the row cannot be
            // tapped to follow again.
            if(searchRes.follow==0){
                addFollow.setBackgroundResource(R.drawable.list_item_task_normal_button_enable);
                addFollow.setText("+ 关注");
                addFollow.setTextColor(Color.rgb(255, 255, 255));
                addFollow.setEnabled(true);
            }else{
                addFollow.setBackgroundResource(R.drawable.list_item_task_normal_button_disable);
                addFollow.setText("已关注");
                addFollow.setTextColor(Color.rgb(128, 128, 128));
                addFollow.setEnabled(false);
            }
        }

    }
    /**
     * This adapter also implements LoadMoreModule, and addLoadMoreModule supplies the standard
     * BaseLoadMoreModule that drives paging at the list's end.
     */
    public static final class VideoQuickAdapter extends BaseQuickAdapter<FeedVideoItem, BaseViewHolder>
            implements LoadMoreModule {

        public VideoQuickAdapter() {
            super(0);
        }

        @NonNull
        @Override
        public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
            return new BaseLoadMoreModule(baseQuickAdapter);
        }

        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, R.layout.list_item_search_video);
        }

        @Override
        public void convert(BaseViewHolder holder, FeedVideoItem feedVideoItem) {
            // Each image is loaded only when its URL is non-empty, so an item with only an avatar
            // still gets its avatar.
            if(!StringUtils.isEmpty(feedVideoItem.img)) {
                ImageView cIV = holder.getViewOrNull(com.kwad.sdk.R.id.image);
                NetworkConfig.getPicasso().load(feedVideoItem.img).into(cIV);

            }
            if(!StringUtils.isEmpty(feedVideoItem.avatar)) {
                ImageView aIV = holder.getViewOrNull(R.id.avatar);
                NetworkConfig.getPicasso().load(feedVideoItem.avatar).into(aIV);

            }
            // stars arrives as a string and is parsed here. For example, "1500" becomes 1500 and
            // is shown in compact form; zero or negative counts take the else branch and show
            // fixed text.
            int iStars=Integer.valueOf(feedVideoItem.stars);

            if(iStars>0){
                holder.setText(R.id.count,FormatUtils.formatCompactNumber(iStars));
            }else {
                holder.setText(R.id.count,"666");
            }


        }
    }

    public final void checkActivity(){
        if(getActivity()!=null&&!getActivity().isFinishing())
            if(getActivity().isDestroyed()){
                return;
            }
    }




    @Override
    public void handleData(Object data,Object data2,Object data3)  {
        // data must be a String or null. Any other type throws ClassCastException. Null or empty
        // falls back to AppServer.getUid().
        uid=(String) data;
        if(StringUtils.isEmpty(uid)){
            uid= AppServer.getUid();
        }
        // When the fallback is taken, uid equals AppServer.getUid(), so an empty argument always
        // yields isSelf true.
        if(uid.equals(AppServer.getUid())){
            isSelf=true;
        }else {
            isSelf=false;
        }
        checkActivity();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.editprofile, container, false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public Payload createPayload() {
        Payload p = new Payload();
        // Only first is filled: the payload carries the uid resolved by handleData and nothing
        // else.
        p.first = this.uid;
        return p;
    }


}
