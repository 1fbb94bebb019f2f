/*
 * Builds a help screen with a close action, two policy web pages, logout and account-deletion
 * buttons, a device-login button and a FAQ list loaded from the backend. The activity creates a
 * FaqAdapter and passes itself in, and the adapter compares rows against the activity's closeFaq
 * sentinel to draw one extra row as a sound-effect switch. The FAQ request appends that sentinel
 * to the server list before handing the list to the adapter, so the switch row comes last once
 * data arrives. A tap on a FAQ row is routed by the FAQ's action string to a dialog, a web page, a
 * settings screen or the profile editor.
 */
package com.obbevel.mygold;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.obbevel.jinmiao.R;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.FaqsServiceBackend;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.tencent.mmkv.MMKV;


import app.util2.NetworkConfig;
import app.util2.DeviceInfo;
import app.util2.ApiCallback;
import app.util2.ToastUtils;
import app.event.SessionOptions;

import java.util.ArrayList;
import java.util.List;
import butterknife.internal.DebouncingOnClickListener;
import com.google.common.base.Strings;
import com.orhanobut.logger.Logger;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;


import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;

public class HelpActivity extends BaseActivity {
    /**
     * Created in onCreate before the FAQ request is sent, because that request's callback fills it
     * through replaceFaqs.
     */
    public FaqAdapter faqAdapter;
    /**
     * A sentinel matched by object identity in getView, not by its fields. It shows a fixed label
     * and a switch instead of its own question text.
     */
    public FaqsServiceBackend.Faq closeFaq = new FaqsServiceBackend.Faq();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        faqAdapter = new FaqAdapter(HelpActivity.this);
        ListView faqsView = findViewById(R.id.faqs);
        // The list's item clicks index straight into the adapter's list, so the list must have no
        // header rows.
        faqAdapter.attachToList(HelpActivity.this, faqsView);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the close click before the activity is finished.
                report("click", "close", null);
                finish();
            }
        });

        //find version textview
        TextView versionText = findViewById(R.id.version);
        // The version label is a fixed literal and is not read from the package at runtime.
        versionText.setText("版本号: v1.2.5.230825");

        // Both policy buttons open the same web activity and differ only in the url extra.
        findViewById(R.id.user_policy).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                report("click", "userpolicy", null);
                Intent intent = new Intent(HelpActivity.this, PrivacyWebActivity.class);
                intent.putExtra("url", "https://www.helpdesk.example/html/user-policy.html");
                startActivity(intent);
            }
        });


        findViewById(R.id.privacy_policy).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                report("click", "privacypolicy", null);
                Intent intent = new Intent(HelpActivity.this, PrivacyWebActivity.class);
                intent.putExtra("url", "https://www.helpdesk.example/html/privacy-policy.html");
                startActivity(intent);
            }
        });

        // Uses INVISIBLE so the hidden buttons keep their layout space. Their click listeners
        // below are still attached.
        if (!AppServer.hasBaseLogged()) {
            findViewById(R.id.exit).setVisibility(View.INVISIBLE);
            findViewById(R.id.delete).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.exit).setOnClickListener(new DebouncingOnClickListener() {
            // Clears the stored token, uid and push flag, then closes the screen. The boolean is
            // returned to the dialog's OK handler.
            private boolean logout(BaseDialog builder, View view)
            {
                AppServer.setToken("");
                AppServer.getUid();
                AppServer.setUid("");
                AppServer.setPush(false);
                finish();
                return false;
            }
            @Override
            public void doClick(View v) {
                // Logout only happens from the dialog's OK button. The cancel handler does nothing
                // else.
                MessageDialog.show(HelpActivity.this, "是否退出登录", "请确认是否退出登录，退出不会删除任何数据，下次登录依然可以使用本帐号", "确认", "取消").setOnOkButtonClickListener((d, v2) -> logout(d, v2)).setOnCancelButtonClickListener((d, v2) -> false);
            }
        });

        // Only one channel value makes the button visible. The click listener below is attached
        // for every channel.
        if ("baidu".equals(DeviceInfo.getChannel(HelpActivity.this))) {
            findViewById(R.id.loginDevice).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.loginDevice).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                loginWithDevice();
            }
        });

        findViewById(R.id.delete).setOnClickListener(new DebouncingOnClickListener() {
            // Sends the delete request, and the local session is cleared only after a successful
            // response. A transport failure or a non-2xx status leaves the session as it was and
            // shows the same network-error toast.
            private boolean deleteAccount(BaseDialog builder, View view)
            {
                NetworkConfig.getApiRetrofit().create(UsersServiceBackend.class).deleteUser().enqueue(new ApiCallback<Void>(HelpActivity.this) {
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        ToastUtils.show(HelpActivity.this, "网络异常，请稍后再试");
                    }

                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response2) {
                        if (!response2.isSuccessful()) {
                            ToastUtils.show(HelpActivity.this, "网络异常，请稍后再试");
                            return;
                        }
                        // After success it runs the same clearing steps as logout, then finishes.
                        ToastUtils.show(HelpActivity.this, "注销成功");
                        AppServer.setToken("");
                        AppServer.getUid();
                        AppServer.setUid("");
                        AppServer.setPush(false);
                        finish();
                    }
                });
                return false;
            }
            @Override
            public void doClick(View v) {
                MessageDialog.show(HelpActivity.this, "确认是否注销帐号", "注销后帐号相关数据将被永久删除，且无法恢复，包括但不限于:\n 1. 帐号上所有未提现金币将被永久清零\n 2. 收藏、评论、关注等数据将被永久删除\n 3. 同一微信帐号6个月内无法再次注册", "确认永久删除", "取消").setOnOkButtonClickListener((d, v2) -> deleteAccount(d, v2)).setOnCancelButtonClickListener((d, v2) -> false);
            }
        });

        // If the FAQ request fails, the failure is only logged. The list stays empty and the sound
        // switch row never appears.
        NetworkConfig.getApiRetrofit().create(FaqsServiceBackend.class).getFaqs().enqueue(new ApiCallback<List<FaqsServiceBackend.Faq>>(HelpActivity.this) {
            @Override
            public void onFailure(Call<List<FaqsServiceBackend.Faq>> call, Throwable t) {
                Logger.e("FaqsServiceBackend getFaqs failed2,%s", t.getMessage());
            }

            @Override
            public void onResponse(Call<List<FaqsServiceBackend.Faq>> call, Response<List<FaqsServiceBackend.Faq>> rsp) {
                if (!rsp.isSuccessful())
                {
                    Logger.e("FaqsServiceBackend getFaqs failed1,%s", rsp.message());
                }
                else
                {
                    // A successful response with a null body leaves the adapter unchanged.
                    if (rsp.body() != null)
                    {
                        List<FaqsServiceBackend.Faq> faqs = rsp.body();
                        // Adds the sentinel to the returned list itself. replaceFaqs then copies
                        // that list into the adapter.
                        faqs.add(closeFaq);
                        faqAdapter.replaceFaqs(faqs);
                        faqAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Keeps its own copy of the FAQs. A row's position is both its list index and its item id.
     */
    public static final class FaqAdapter extends BaseAdapter {
        public ArrayList<FaqsServiceBackend.Faq> faqs = null;
        public LayoutInflater inflater = null;
        public int selectedPosition = -1;
        public HelpActivity activity;

        public FaqAdapter(HelpActivity activity) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(this.activity);
            faqs = new ArrayList<>();
        }

        public void attachToList(Context context, ListView view) {
            view.setAdapter(this);
            // A tap reads the FAQ at the tapped position and acts on its action. Actions not
            // matched below do nothing.
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    FaqsServiceBackend.Faq faq = faqs.get(position);
                    // A null or empty action shows the FAQ's answer in a message dialog.
                    if (Strings.isNullOrEmpty(faq.action))
                    {
                        MessageDialog.show(activity, "提示", faq.answer);
                    }
                    else if ("web".equals(faq.action))
                    {
                        Intent intent = new Intent(activity, WebviewActivityPlus.class);
                        // param0 is sent as the page url and param1 as the page title.
                        intent.putExtra("url", faq.param0);
                        intent.putExtra("title", faq.param1);
                        activity.startActivity(intent);
                    }
                    else if ("privacy_config".equals(faq.action))
                    {
                        Intent intent = new Intent(activity, PrivacyConfigActivity.class);
                        activity.startActivity(intent);

                    }
                    else if ("editUserInformation".equals(faq.action))
                    {
                       // Without a logged-in base session, it posts SessionOptions(false) on the
                       // default EventBus instead of opening the profile editor.
                       if (!AppServer.hasBaseLogged())
                        {
                            EventBus.getDefault().post(new SessionOptions(false));
                        }
                        else
                        {
                            Intent intent = new Intent(activity, EditProfileActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                    else if ("push".equals(faq.action))
                    {
                        Intent intent2 = new Intent();
                        // Opens the system app-details settings page for this app's own package.
                        intent2.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent2.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent2);
                    }
                }
            });
        }

        /**
         * Copies element by element, so later changes to the caller's list do not reach the
         * adapter. The caller must still call notifyDataSetChanged.
         */
        public void replaceFaqs(List<FaqsServiceBackend.Faq> faqs) {
            this.faqs.clear();
            for(FaqsServiceBackend.Faq v : faqs)
            {
                this.faqs.add(v);
            }
        }

        @Override
        public int getCount() {
            return faqs.size();
        }

        @Override
        public Object getItem(int i) {
            return faqs.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, so they are not stable across calls to replaceFaqs.
            return (long) i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are recycled. That is why both branches below set the visibility of the
            // arrow and the switch every time.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.faq_item, null);
            FaqsServiceBackend.Faq faq = faqs.get(position);
            if (faq == activity.closeFaq)
            {
                ((TextView)(convertView.findViewById(R.id.question))).setText("关闭音效");
                convertView.findViewById(R.id.more).setVisibility(View.GONE);
                convertView.findViewById(com.sigmob.sdk.R.id.checked).setVisibility(View.VISIBLE);
                SwitchCompat switchCompat = convertView.findViewById(com.sigmob.sdk.R.id.checked);
                // The listener is set before setChecked, so if the recycled switch has a different
                // state, setChecked fires it and writes the stored value back. For example, stored
                // true with an unchecked switch causes true to be written again.
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Multi-process mode lets other processes read the same "keepsilent" key.
                        // commit writes synchronously.
                        MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putBoolean("keepsilent", b).commit();
                    }
                });
                switchCompat.setChecked(MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getBoolean("keepsilent", false));
            }
            else {
                ((TextView)(convertView.findViewById(R.id.question))).setText(faq.question);
                convertView.findViewById(R.id.more).setVisibility(View.VISIBLE);
                convertView.findViewById(com.sigmob.sdk.R.id.checked).setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
