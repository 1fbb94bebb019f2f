/*
 * Collects ad impression records in memory, counts impressions per room, message and ad position
 * in multi-process MMKV, and reports each batch to the backend. recordAd appends a record tagged
 * with the context from setAdInfo unless explicit extras are given. uploadAdRecords encrypts each
 * record, empties the queue and sends the batch, then turns the reply into EventBus events,
 * ad-segment settings and a dialog or a toast. The dialogShowing flag, which the level-up and
 * progress dialogs set, holds back uploads while one of them is open.
 */
package app.net;

import android.app.Activity;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.google.gson.Gson;
import com.obbevel.jinmiao.R;
import com.obbevel.mygold.chat.service.ChatsServiceBackend;
import com.obbevel.mygold.message.GoRateMessage;
import com.obbevel.mygold.service.AppServer;
import com.tencent.mmkv.MMKV;


import app.event.BalanceEvent;
import app.event.ListItem;
import app.util2.ApiCallback;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import com.google.common.base.Strings;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;
import retrofit2.Response;


import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.CustomDialog;

public class RewardHelper {

    /**
     * Pending records in arrival order; uploadAdRecords replaces this list with a new empty one
     * whenever it sends a batch.
     */
    public static List<ChatsServiceBackend.AdRecode> adRecords = new LinkedList<>();
    /**
     * Context for records made without explicit extras, read by the keys roomType, roomId, msgId,
     * adPos and msgUid. Stays null until setAdInfo is called.
     */
    public static Map<String,String> adInfo;
    /**
     * True while a level-up or withdraw progress dialog is open; uploadAdRecords returns without
     * sending while it is set, which leaves the records queued for a later call.
     */
    public static boolean dialogShowing = false;

    public static void showProgressDialog(AppCompatActivity activity, ChatsServiceBackend.ReportRewardRes res) {
        showWithdrawProgressDialog(activity, res);
    }

    /**
     * Returns its argument so it can be used inside an expression; the dialogs' show and dismiss
     * listeners call it.
     */
    public static boolean setDialogShowing(boolean v) {
        dialogShowing = v;
        return v;
    }

    public static void showPacketDialog(AppCompatActivity activity, ChatsServiceBackend.ReportRewardRes res) {
        showWithdrawPacketDialog(activity, res);
    }

    /**
     * Encrypts with DES in CBC mode with PKCS5 padding and returns Base64 without padding or line
     * breaks. A key shorter than eight characters throws, null data returns null, and any cipher
     * failure prints the stack trace and returns data unchanged.
     */
    public static String encryptDes(String key, String data) {
        if (key == null || key.length() < 8) {
            throw new RuntimeException("key不能小于8位");
        }
        if (data == null) return null;
        try {
            Key desKey = createDesKey(key);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, desKey, iv);
            byte[] bytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static Key createDesKey(String key) throws Exception {
        // The key's UTF-8 bytes form the DES key spec, which needs at least eight bytes; the
        // character-count check in encryptDes runs first and guarantees that.
        DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(spec);
    }

    /**
     * Never returns null: with no context set it returns a new empty map, so writes to that map
     * are not kept.
     */
    public static Map<String,String> getAdInfo() {
        if (adInfo == null) return new HashMap<>();
        return adInfo;
    }

    /**
     * Reads the count that recordAd stores under "adshowed:" followed by roomId, msgId and adPos
     * joined with colons; roomType is not part of the key. With no roomId or msgId nothing is
     * counted, so the result is false. Example: limit 3 after three recorded impressions gives 3
     * >= 3, so true.
     */
    public static boolean isAdShowLimitReached(String roomType, String roomId, String msgId, String adPos, int limit) {
        if (Strings.isNullOrEmpty(roomId) || Strings.isNullOrEmpty(msgId)) return false;
        String keyAdCount = "adshowed:" + Strings.nullToEmpty(roomId) + ":" + Strings.nullToEmpty(msgId)
                + ":" + Strings.nullToEmpty(adPos);
        int count = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt(keyAdCount, 0);
        return count >= limit;
    }

    /**
     * Records an impression with the context last passed to setAdInfo.
     */
    public static void recordAdShown(String adInfo) {
        recordAd(adInfo, null);
    }

    /**
     * Explicit extras take the place of the stored context. A missing key or a missing map becomes
     * an empty string in the record, and time is whole seconds since the epoch, cast to int.
     */
    public static void recordAd(String adInfo, Map<String,String> ritEx) {
        String roomType="";
        String roomId = "";
        String msgId = "";
        String adPos = "";
        String msgUid = "";
        if (ritEx == null) {
            ritEx = RewardHelper.adInfo;
        }
        if (ritEx != null) {
            roomType = ritEx.get("roomType");
            roomId = ritEx.get("roomId");
            msgId = ritEx.get("msgId");
            adPos = ritEx.get("adPos");
            msgUid = ritEx.get("msgUid");
        }
        ChatsServiceBackend.AdRecode adRecode = new ChatsServiceBackend.AdRecode();
        adRecode.adInfo = Strings.nullToEmpty(adInfo);
        adRecode.roomType = Strings.nullToEmpty(roomType);
        adRecode.roomId = Strings.nullToEmpty(roomId);
        adRecode.msgId = Strings.nullToEmpty(msgId);
        adRecode.adPos= Strings.nullToEmpty(adPos);
        adRecode.msgUid= Strings.nullToEmpty(msgUid);
        adRecode.time = (int)(System.currentTimeMillis() / 1000L);
        adRecords.add(adRecode);

        //统计展示次数
        if (!Strings.isNullOrEmpty(roomId) && !Strings.isNullOrEmpty(msgId)) {
            // Uses the same key format as isAdShowLimitReached, built from the fields after
            // null-to-empty, so a missing adPos leaves an empty last segment on both sides.
            // Records without roomId or msgId are still queued but not counted.
            String keyAdCount = "adshowed:" + adRecode.roomId +":" + adRecode.msgId
                    + ":" + adRecode.adPos;
            int count = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt(keyAdCount, 0);
            MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt(keyAdCount, count + 1).commit();
        }
    }

    /**
     * Each record is serialized to JSON and encrypted with a key made from a fixed prefix and the
     * user id; all of them go out in one report.
     */
    public static void uploadAdRecords(Activity activity) {
        if (dialogShowing) {
            return;
        }

        if (adRecords == null) {
            return;
        }

        ChatsServiceBackend.ReportRewardReq req = new ChatsServiceBackend.ReportRewardReq();
        req.recodes = new LinkedList<>();
        for (ChatsServiceBackend.AdRecode raw : adRecords) {
            String text = new Gson().toJson(raw);
            String key = "AAAAAAAA"+ AppServer.getUid();
            String encrypted = encryptDes(key, text);
            req.recodes.add(encrypted);
        }

        // The queue is replaced before the request is enqueued, so records added from now on start
        // a new batch. This batch is not put back when the request fails, because onFailure does
        // nothing.
        adRecords = new LinkedList<>();
        NetworkConfig.getApiRetrofit().create(ChatsServiceBackend.class).reportReward(req).enqueue(new ApiCallback<ChatsServiceBackend.ReportRewardRes>(activity) {
            @Override
            public void onResponse(Call<ChatsServiceBackend.ReportRewardRes> call, Response<ChatsServiceBackend.ReportRewardRes> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // error == 0 means the report was accepted; for any other value the server's
                    // message is shown as a toast, and only when it is present.
                    if (response.body().error == 0) {
                        final ChatsServiceBackend.ReportRewardRes res = response.body();

                        try {
                            // When the reply carries mInfo, a copy of it with ksbidding set to "1"
                            // becomes the custom info of the ad SDK's user segment, together with
                            // the uid and the channel. Any exception here is ignored, so the rest
                            // of the reply is still handled.
                            if (res.mInfo != null && !res.mInfo.isEmpty()) {
                                GMConfigUserInfoForSegment config = new GMConfigUserInfoForSegment();
                                config.setUserId(AppServer.getUid());
                                config.setChannel(AppServer.getConfig(activity).channel);
                                HashMap<String, String> mInfo = new HashMap<>();
                                mInfo.putAll(res.mInfo);
                                mInfo.put("ksbidding", "1");
                                config.setCustomInfos(mInfo);
                                GMMediationAdSdk.setUserInfoForSegment(config);
                            }
                        } catch (Exception ex) {
                        }

                        //广播等级信息
                        BalanceEvent levelInfo = new BalanceEvent();
                        levelInfo.level = res.level;
                        levelInfo.levelRequire = res.levelRequire;
                        // Both balance fields receive the same value.
                        levelInfo.balance = levelInfo.balanceText = res.balance;
                        levelInfo.xp = res.xp;
                        levelInfo.levelPass = res.levelPass;
                        levelInfo.reward = res.reward;
                        levelInfo.desc = res.desc;
                        levelInfo.tips = res.tips;
                        levelInfo.tipsId = res.tipsId;
                        levelInfo.rewardNum = res.rewardNum;
                        levelInfo.progress = res.progress;
                        // Posted for every accepted report, whichever dialog or toast follows.
                        EventBus.getDefault().post(levelInfo);

                        if (!Strings.isNullOrEmpty(res.noticeTitle)) {
                            ListItem l = new ListItem();
                            l.total = 3;
                            l.title = res.noticeTitle;
                            l.subtitle = res.noticeDesc;
                            l.count = 3000;
                            EventBus.getDefault().post(l);
                        }

                        if (!Strings.isNullOrEmpty(res.goRate)) {
                            // goRate holds JSON for a GoRateMessage; it is posted sticky, so a
                            // subscriber that registers later still receives it.
                            GoRateMessage cmd = new Gson().fromJson(res.goRate, GoRateMessage.class);
                            if (cmd != null) {
                                EventBus.getDefault().postSticky(cmd);
                            }
                        }

                        // A type 1 reply goes to the packet dialog, and only when the activity is
                        // an AppCompatActivity; for this type the level-up dialog and the reward
                        // toast are both skipped.
                        if (res.type == 1) {
                            if (activity instanceof AppCompatActivity) {
                                showPacketDialog((AppCompatActivity) activity, res);
                            }
                        } else {
                            if (!Strings.isNullOrEmpty(res.lvTitle) && !Strings.isNullOrEmpty(res.lvDesc)) {
                                // The level-up dialog opens only when the new level is above 1 and
                                // differs from the level stored under "level" (default 1). The
                                // level is stored first, so the same level is not shown twice.
                                // Example: stored 3 and reply 4 opens the dialog and stores 4; a
                                // later reply with 4 falls through to the reward toast.
                                if (activity instanceof AppCompatActivity && res.level > 1 && res.level != MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).getInt("level", 1)) {
                                    MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null).putInt("level", res.level).commit();

                                    CustomDialog.build((AppCompatActivity) activity, R.layout.dialog_leve_up2,
                                                    new CustomDialog.OnBindView() {
                                                        @Override
                                                        public void onBind(final CustomDialog dialog, View view) {
                                                            TextView title = view.findViewById(R.id.tv_dialog_title);
                                                            TextView desc = view.findViewById(R.id.tv_dialog_desc);
                                                            title.setText(Html.fromHtml(Strings.nullToEmpty(res.lvTitle)));
                                                            desc.setText(Html.fromHtml(Strings.nullToEmpty(res.lvDesc)));

                                                            view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    dialog.doDismiss();
                                                                }
                                                            });
                                                            view.findViewById(R.id.tv_dialog_bt).setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View view) {
                                                                    dialog.doDismiss();
                                                                }
                                                            });
                                                            dialog.setOnShowListener(new OnShowListener() {
                                                                @Override
                                                                public void onShow(BaseDialog dlg) {
                                                                    setDialogShowing(true);
                                                                }
                                                            });
                                                            dialog.setOnDismissListener(new OnDismissListener() {
                                                                @Override
                                                                public void onDismiss() {
                                                                    setDialogShowing(false);
                                                                }
                                                            });
                                                        }
                                                    })
                                            .setFullScreen(true)
                                            .show();
                                    // Returning here skips the reward toast, so a level-up dialog
                                    // and a reward toast never appear for the same reply.
                                    return;
                                }
                            }

                            if (!Strings.isNullOrEmpty(res.reward2)) {
                                showRewardToast(activity, response.body().reward2, response.body().desc);
                            }
                        }
                    } else {
                        if (!Strings.isNullOrEmpty(response.body().message)) {
                            ToastUtils.show(activity, response.body().message);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ChatsServiceBackend.ReportRewardRes> call, Throwable t) {

            }
        });
    }

    /**
     * Sets the context that later recordAd calls use when they get no extras; the map reference is
     * stored as given.
     */
    public static void setAdInfo(Map<String, String> ritExt) {
        adInfo = ritExt;
    }

    /**
     * Shows a short, centred custom toast with the reward as plain text and desc rendered as HTML;
     * a null desc shows as empty.
     */
    public static void showRewardToast(Activity activity, String reward, String desc) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View  view = inflater.inflate(R.layout.reward_toast, null);
        TextView vReward = view.findViewById(R.id.reward);
        vReward.setText(reward);
        TextView vDesc = view.findViewById(butterknife.R.id.title);
        vDesc.setText(Html.fromHtml(Strings.nullToEmpty(desc)));
        Toast toast = new Toast(activity);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * With packet text, the packet dialog opens first and its dismissal opens the progress dialog;
     * without it, the progress dialog opens directly, so either way the progress dialog follows.
     */
    public static void showWithdrawPacketDialog(final AppCompatActivity activity, final ChatsServiceBackend.ReportRewardRes res) {

        if (!Strings.isNullOrEmpty(res.wddlg)) {
                    CustomDialog.build(activity, R.layout.dialog_withdraw_packet,
                                    new PacketDialogCallback(activity, res))
                            .setFullScreen(true)
                            .setCancelable(true)
                            .show();
        } else  {
            showWithdrawProgressDialog(activity, res);
        }
    }

    /**
     * Shows the withdraw amount, the user name and an optional level flag. The flag is hidden with
     * INVISIBLE rather than GONE, so its space in the layout is kept. Show and dismiss toggle
     * dialogShowing, which pauses uploads while the dialog is open.
     */
    public static void showWithdrawProgressDialog(final AppCompatActivity activity, final ChatsServiceBackend.ReportRewardRes res) {
        CustomDialog.build(activity, R.layout.withdraw_progress_dlg,
                                        new CustomDialog.OnBindView() {
                                            @Override
                                            public void onBind(final CustomDialog dialog, View view) {
                                                view.findViewById(R.id.close).setOnClickListener(view1 -> {
                                                    dialog.doDismiss();
                                                });
                                                ((TextView)view.findViewById(R.id.amount)).setText(res.rewardNum);
                                                ((TextView)view.findViewById(R.id.name)).setText(res.username);
                                                TextView flag = view.findViewById(R.id.flag);
                                                if (!Strings.isNullOrEmpty(res.lvFlag)) {
                                                    flag.setText(res.lvFlag);
                                                    flag.setVisibility(View.VISIBLE);
                                                } else {
                                                    flag.setVisibility(View.INVISIBLE);
                                                }

                                                dialog.setOnShowListener(new OnShowListener() {
                                                    @Override
                                                    public void onShow(BaseDialog dlg) {
                                                        setDialogShowing(true);
                                                    }
                                                });
                                                dialog.setOnDismissListener(new OnDismissListener() {
                                                    @Override
                                                    public void onDismiss() {
                                                        setDialogShowing(false);
                                                    }
                                                });
                                            }
                                        })
                .setFullScreen(true)
                .setCancelable(true)
                .show();
    }
}
