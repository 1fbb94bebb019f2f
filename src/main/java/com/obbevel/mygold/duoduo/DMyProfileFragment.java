/*
 * Builds the chat profile header and keeps it in step with the logged-in user. onCreateView
 * inflates the layout and hides the withdraw rows when the app config sets closeWithDraw. It then
 * wires each entry: most post a ValueHolder naming a destination to EventBus, while the withdraw
 * button, hot button and invite entry start activities directly. refresh fills the header. For a
 * guest it shows placeholders and hides the invite rows without any request. For a logged-in user
 * it fetches user info and stores the values later taps read. refresh runs on create, on login, on
 * resume while visible, and when the fragment becomes hidden.
 */
package com.obbevel.mygold.duoduo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obbevel.jinmiao.R;
import com.obbevel.kdvideo.invite.InviteActivity;
import com.obbevel.mygold.chat.ChatDoWithdrawActivity;
import com.obbevel.mygold.chat.ChatDoWithdrawV2Activity;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.ui.BaseFragment;

import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.Refreshable;
import app.util2.ToastUtils;
import app.event.LoginState;
import app.event.SessionOptions;
import app.event.ValueHolder;
import com.google.common.base.Strings;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;



/**
 * Profile header. Every entry except setting needs base login; a guest tap hands a new
 * SessionOptions to EventBus.getDefault().post instead of running the action. abortText, withdrawVersion and
 * helpUrl are filled from the user-info response in refresh.
 */
public class DMyProfileFragment extends BaseFragment implements Refreshable {
    public View rootView;
    public String abortText;
    /**
     * Holds the server's version value, and stays 0 until a successful refresh stores one.
     */
    public int withdrawVersion = 0;
    /**
     * Starts empty, so a help tap before the first successful refresh carries an empty URL.
     */
    public String helpUrl = "";

    /**
     * Stores the text on the given fragment and returns the same value, so the call can also serve
     * as an expression.
     */
    public static String updateAbortText(DMyProfileFragment fragment, String abortText) {
        fragment.abortText = abortText;
        return abortText;
    }

    @Override
    public void handleData(Object arg1, Object arg2, Object arg3) {
        // The three arguments are ignored. A guest gets a SessionOptions post; a logged-in user
        // gets nothing.
        if (!AppServer.hasBaseLogged()) {
            EventBus.getDefault().post(new SessionOptions());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.duoduo_chat_profile_header, container, false);

        LinearLayout withdrawView = rootView.findViewById(R.id.withdrawView);
        ConstraintLayout withdraw = rootView.findViewById(R.id.withdraw);
        // Both the row and the entry are hidden only when withdrawView is found and closeWithDraw
        // is set; otherwise they keep the layout's visibility.
        if (withdrawView != null && AppServer.getConfig(getContext()).closeWithDraw) {
            withdrawView.setVisibility(View.GONE);
            withdraw.setVisibility(View.GONE);
        }

        // Pattern shared by the guarded entries: a guest tap posts SessionOptions, and a logged-in
        // tap posts a ValueHolder whose string names the destination for EventBus subscribers to
        // act on.
        rootView.findViewById(R.id.withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                } else {
                    EventBus.getDefault().post(new ValueHolder("withdraw"));
                }
            }
        });
        rootView.findViewById(R.id.create_room).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                } else {
                    EventBus.getDefault().post(new ValueHolder("create_room"));
                }
            }
        });
        // The only entry with no login check, so guests can reach settings too.
        rootView.findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ValueHolder("setting"));
            }
        });
        rootView.findViewById(R.id.withdrawbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                } else {
                    Intent intent;
                    // Example: a last response with version 2 opens ChatDoWithdrawV2Activity.
                    // Version 1, or the initial 0 before any response, opens
                    // ChatDoWithdrawActivity.
                    if (withdrawVersion == 2) {
                        intent = new Intent(getContext(), ChatDoWithdrawV2Activity.class);
                    } else {
                        intent = new Intent(getContext(), ChatDoWithdrawActivity.class);
                    }
                    startActivity(intent);
                }
            }
        });
        rootView.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                } else {
                    // Besides the "web" key, this carries the help URL and a page title. helpUrl
                    // is whatever the last successful refresh stored from the response's url.
                    EventBus.getDefault().post(new ValueHolder("web", helpUrl, "用户反馈"));
                }
            }
        });
        rootView.findViewById(R.id.my_rooms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                } else {
                    EventBus.getDefault().post(new ValueHolder("my_rooms"));
                }
            }
        });

        rootView.findViewById(R.id.hotbt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                } else {
                    // Opens the activity directly instead of routing through EventBus like the
                    // other entries.
                    Intent intent = new Intent(getContext(), ScoreExchangeActivity.class);
                    startActivity(intent);
                }
            }
        });

        rootView.findViewById(R.id.myprofile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                } else {
                    EventBus.getDefault().post(new ValueHolder("user_home"));
                }
            }
        });

        rootView.findViewById(R.id.invite).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                } else {
                    // Opens InviteActivity directly, again bypassing EventBus. This entry is
                    // visible only when the last response set showinvite.
                    Intent intent = new Intent(getContext(), InviteActivity.class);
                    startActivity(intent);
                }
            }
        });
        rootView.findViewById(R.id.invite_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppServer.hasBaseLogged()) {
                    EventBus.getDefault().post(new SessionOptions());
                } else {
                    EventBus.getDefault().post(new ValueHolder("input_invite_code"));
                }
            }
        });

        // Called after rootView is assigned, because refresh reads every view through rootView.
        refresh();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes only on the change to hidden. Showing the fragment again does not refresh
        // here, though onResume refreshes whenever the fragment is not hidden.
        if (hidden) {
            refresh();
        }
    }

    @Override
    public void onLogin(LoginState loginOptions) {
        super.onLogin(loginOptions);
        // After a login the header switches from the guest placeholders to fetched user data.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the request while the fragment is hidden.
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        // Guest path: no request is sent. Both invite rows are hidden and the fields get fixed
        // placeholder text and the default avatar.
        if (!AppServer.hasBaseLogged()) {
            ((ConstraintLayout) rootView.findViewById(R.id.invite)).setVisibility(View.GONE);
            ((ConstraintLayout) rootView.findViewById(R.id.invite_code)).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.nickname)).setText("游客");
            ((TextView) rootView.findViewById(R.id.userId)).setText("ID 00000000");
            ((TextView) rootView.findViewById(R.id.money)).setText("0");
            ((TextView) rootView.findViewById(R.id.hot)).setText("0");
            ImageView avatarImage = rootView.findViewById(R.id.avatar);
            avatarImage.setImageResource(R.drawable.profile_portrait_default);
            // Returning here keeps the user-info request below for logged-in users only.
            return;
        }
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).getUserInfo()
                .enqueue(new ApiCallback<ChatsServiceBackend.GetUserInfoRes>(getActivity()) {
                    @Override
                    public void onFailure(Call<ChatsServiceBackend.GetUserInfoRes> call, Throwable throwable) {
                        ToastUtils.show(DMyProfileFragment.this.getActivity(), "网络异常，请稍后再试");
                    }

                    @Override
                    public void onResponse(Call<ChatsServiceBackend.GetUserInfoRes> call, Response<ChatsServiceBackend.GetUserInfoRes> response) {
                        // A failed status or an empty body shows the same toast as a transport
                        // failure and leaves the header unchanged. On success, nullToEmpty turns a
                        // missing name, uid, money or score into empty text.
                        if (response.isSuccessful() && response.body() != null) {
                            ((TextView) rootView.findViewById(R.id.nickname)).setText(Strings.nullToEmpty(response.body().name));
                            ((TextView) rootView.findViewById(R.id.userId)).setText(Strings.nullToEmpty(response.body().uid));
                            ((TextView) rootView.findViewById(R.id.money)).setText(Strings.nullToEmpty(response.body().money));
                            ((TextView) rootView.findViewById(R.id.hot)).setText(Strings.nullToEmpty(response.body().score));
                            // Stores abortText, version and url for later taps: version picks the
                            // withdraw screen and url feeds the help entry.
                            DMyProfileFragment.updateAbortText(DMyProfileFragment.this, response.body().abortText);
                            withdrawVersion = response.body().version;
                            helpUrl = response.body().url;
                            // showinvite decides whether both invite rows become visible or are
                            // hidden, and it is re-applied on every successful refresh.
                            Boolean showIcon = response.body().showinvite;
                            ImageView avatarImage = rootView.findViewById(R.id.avatar);
                            // The avatar loads only for a non-null, non-empty URL. Otherwise the
                            // view keeps its current image, such as the guest default set earlier.
                            if (response.body().avatar != null && !response.body().avatar.equals("")) {
                                NetworkConfig.getPicasso().load(response.body().avatar).into(avatarImage);
                            }
                            if (showIcon) {
                                ((ConstraintLayout) rootView.findViewById(R.id.invite)).setVisibility(View.VISIBLE);
                                ((ConstraintLayout) rootView.findViewById(R.id.invite_code)).setVisibility(View.VISIBLE);
                            } else {
                                ((ConstraintLayout) rootView.findViewById(R.id.invite)).setVisibility(View.GONE);
                                ((ConstraintLayout) rootView.findViewById(R.id.invite_code)).setVisibility(View.GONE);
                            }

                        } else {
                            ToastUtils.show(DMyProfileFragment.this.getActivity(), "网络异常，请稍后再试");
                        }
                    }
                });
    }
}
