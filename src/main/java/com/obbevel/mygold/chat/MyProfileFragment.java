/*
 * Builds the chat profile header, wires its buttons to EventBus posts or screen launches, and
 * fills it from the server. Clicks that need an account post a SessionOptions when
 * AppServer.hasBaseLogged() is false, and otherwise post a ValueHolder naming the action.
 * refresh() is the one place that updates the view. Logged out, it resets fields to defaults
 * without a request; logged in, it fetches user info through Retrofit and sets the name, id,
 * money, button visibility and two avatar images. refresh() reads headerView, so onCreateView must
 * run first; onCreateView, onResume, onLogin and onHiddenChanged all call it.
 */
package com.obbevel.mygold.chat;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.Application;
import com.obbevel.mygold.AttentionTTActivity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BaseFragment;

import com.squareup.picasso.Transformation;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.ApiCallback;
import app.util2.ToastUtils;
import app.event.ValueHolder;
import app.event.SessionOptions;
import app.event.LoginState;
import com.google.common.base.Strings;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;



public class MyProfileFragment  extends BaseFragment implements Refreshable {

    /**
     * Assigned in onCreateView and kept so refresh() and the network callback can look up child
     * views; it is null before that.
     */
    public View headerView;

    /**
     * The context argument is passed on, but applyBlur builds its RenderScript from
     * Application.get() instead.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        Bitmap inputBmp = applyBlur(context, bitmap, radius);
        return inputBmp;
    }

    /**
     * Blurs in place. The input allocation wraps the bitmap, the output allocation has the same
     * type, and the intrinsic writes the blurred pixels into output. copyTo then writes them back
     * into the same bitmap, so the returned object is the argument itself, now changed. U8_4 means
     * four 8-bit channels per pixel, matching ARGB_8888 bitmaps. The RenderScript blur takes a
     * radius above 0 and at most 25.
     */
    public static Bitmap applyBlur(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = RenderScript.create(Application.get());
        Allocation input = Allocation.createFromBitmap(rs, bitmap);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        script.setRadius(radius);
        script.forEach(output);
        output.copyTo(bitmap);
        // Destroying the context releases the allocations and script, so it has to come after
        // copyTo has moved the pixels out.
        rs.destroy();
        return bitmap;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view for the framework to add;
        // with true, inflate would attach it and return the container instead.
        headerView = inflater.inflate(R.layout.item_chat_profile_header, container, false);

        View withDrawView = headerView.findViewById(R.id.withdraw);
        withDrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Withdraw needs a logged-in user. Otherwise a SessionOptions is passed to
                // EventBus.getDefault().post instead, and the return keeps the "withdraw" value from being sent as
                // well.
                if (!AppServer.hasBaseLogged()) {
                    SessionOptions sessionOptions = new SessionOptions();
                    EventBus.getDefault().post(sessionOptions);
                    return;
                }
                EventBus.getDefault().post(new ValueHolder("withdraw"));
            }
        });

        // The follow and favorite buttons open the same activity; only the "type" extra ("follow"
        // or "favorite") and the title string differ.
        View followView = headerView.findViewById(R.id.follow);
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent attentionIntent = new Intent(getActivity(), AttentionTTActivity.class);
                attentionIntent.putExtra("title", "我的关注");
                attentionIntent.putExtra("type", "follow");
                startActivity(attentionIntent);
            }
        });

        View favView = headerView.findViewById(R.id.like);
        favView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent attentionIntent = new Intent(getActivity(), AttentionTTActivity.class);
                attentionIntent.putExtra("title", "我的收藏");
                attentionIntent.putExtra("type", "favorite");
                startActivity(attentionIntent);
            }
        });

        // The avatar and nickname only act when logged out, by asking for login; when logged in a
        // click does nothing.
        View avatorView = headerView.findViewById(R.id.avatar);
        avatorView.setOnClickListener((view) -> {
            if (!AppServer.hasBaseLogged()) {
                SessionOptions sessionOptions = new SessionOptions();
                EventBus.getDefault().post(sessionOptions);
            }
        });

        View nameView = headerView.findViewById(R.id.nickname);
        nameView.setOnClickListener((view) -> {
            if (!AppServer.hasBaseLogged()) {
                SessionOptions sessionOptions = new SessionOptions();
                EventBus.getDefault().post(sessionOptions);
            }
        });

        View editView = headerView.findViewById(R.id.edit_profile);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!AppServer.hasBaseLogged()) {
                    SessionOptions sessionOptions = new SessionOptions();
                    EventBus.getDefault().post(sessionOptions);
                    return;
                }
                EventBus.getDefault().post(new ValueHolder("edit_profile"));
            }
        });

        // Settings is posted whether or not the user is logged in.
        View settingView = headerView.findViewById(R.id.setting);
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ValueHolder("setting"));
            }
        });

        // Runs last, after headerView is assigned, because refresh() reads it.
        refresh();
        return headerView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            refresh();
        }
    }

    @Override
    public void onLogin(LoginState loginState) {
        super.onLogin(loginState);
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        if (!AppServer.hasBaseLogged()) {
            TextView nameView = headerView.findViewById(R.id.nickname);
            nameView.setText("未登录");

            TextView usesrIdView = headerView.findViewById(R.id.userId);
            usesrIdView.setText("");

            View withDrawView = headerView.findViewById(R.id.withdraw);
            withDrawView.setVisibility(View.GONE);

            View followView = headerView.findViewById(R.id.follow);
            followView.setVisibility(View.GONE);

            View favView = headerView.findViewById(R.id.like);
            favView.setVisibility(View.GONE);

            ImageView imageView = headerView.findViewById(R.id.avatar);
            imageView.setImageDrawable(getContext().getDrawable(R.drawable.profile_portrait_default));
            return;
        }


        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class)
                .getUserInfo()
                .enqueue(new ApiCallback<ChatsServiceBackend.GetUserInfoRes>(getActivity()) {
                    @Override
                    public void onFailure(Call<ChatsServiceBackend.GetUserInfoRes> call, Throwable e) {
                        ToastUtils.show(MyProfileFragment.this.getActivity(),"网络异常，请稍后再试");
                    }

                    @Override
                    public void onResponse(Call<ChatsServiceBackend.GetUserInfoRes> call, Response<ChatsServiceBackend.GetUserInfoRes> response) {
                        // A non-2xx status and an empty body are both shown as a network error,
                        // and the views keep their previous contents.
                        if (!response.isSuccessful() || response.body() == null) {
                            ToastUtils.show(MyProfileFragment.this.getActivity(),"网络异常，请稍后再试");
                            return;
                        }

                        TextView nameView = headerView.findViewById(R.id.nickname);
                        // nullToEmpty turns a missing field into empty text.
                        nameView.setText(Strings.nullToEmpty(response.body().name));

                        TextView usesrIdView = headerView.findViewById(R.id.userId);
                        usesrIdView.setText(Strings.nullToEmpty(response.body().uid));

                        TextView moneyView = headerView.findViewById(R.id.money);
                        moneyView.setText(Strings.nullToEmpty(response.body().money));

                        // Each server flag shows or removes one button; GONE also frees its layout
                        // space.
                        if (response.body().showMoney) {
                            headerView.findViewById(R.id.withdraw).setVisibility(View.VISIBLE);
                        } else {
                            headerView.findViewById(R.id.withdraw).setVisibility(View.GONE);
                        }
                        if (response.body().showFollow) {
                            headerView.findViewById(R.id.follow).setVisibility(View.VISIBLE);
                        } else {
                            headerView.findViewById(R.id.follow).setVisibility(View.GONE);
                        }
                        if (response.body().showLike) {
                            headerView.findViewById(R.id.like).setVisibility(View.VISIBLE);
                        } else {
                            headerView.findViewById(R.id.like).setVisibility(View.GONE);
                        }

                        // The "header" image gets a blurred copy and the "avatar" image gets the
                        // plain picture. With an empty avatar URL both loads are skipped and the
                        // old images stay.
                        ImageView headerView2 = headerView.findViewById(R.id.header);
                        if (!Strings.isNullOrEmpty(response.body().avatar)) {
                            NetworkConfig.getPicasso()
                                    .load(response.body().avatar)
                                    .transform(new Transformation() {
                                        @Override
                                        public String key() {
                                            // Picasso stores transformed results under this key,
                                            // so the MD5 of the URL separates this blurred result
                                            // from other transformations.
                                            return AppServer.md5(response.body().avatar);
                                        }

                                        @Override
                                        public Bitmap transform(Bitmap bitmap) {
                                            // Radius 20 lies within the blur's limit of 25.
                                            return blurBitmap(MyProfileFragment.this.getActivity(), bitmap, 20);
                                        }
                                    })
                                    .into(headerView2);

                            ImageView imageView = headerView.findViewById(R.id.avatar);
                            NetworkConfig.getPicasso()
                                    .load(response.body().avatar)
                                    .into(imageView);
                        }
                    }
                });
    }
}
