/*
 * Drives a purchase from an activity. startPay asks the backend to create an order for the chosen
 * channel, then either opens an Alipay signing link, runs the Alipay SDK, or sends a WeChat pay
 * request. orderStatus then polls the backend. Alipay results and delayed re-checks come back
 * through PayHandler, which calls orderStatus on the activity. startPay and orderStatus share
 * outTradeNo, order and remainingChecks, so an order must be created before polling makes sense.
 * Success is announced with an OrderStateEvent or a dialog. If login is missing, a SessionOptions
 * request is posted and payment resumes in onMessageEvent.
 */
package com.obbevel.mygold.buy;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.obbevel.mygold.BaseActivity;
import com.obbevel.mygold.buy.BuyServiceBackend.Order;
import com.obbevel.mygold.service.AppServer;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;

import app.report.PayResult;
import app.report.ReportBase;
import app.report.ReportSwitch;
import app.event.LoginState;
import app.event.SessionOptions;
import app.update.ApkInstaller;
import app.util2.ActivityStack;
import app.util2.ApiCallback;
import app.util2.DialogHelper;
import app.util2.NetworkConfig;
import app.util2.ToastUtils;
import app.util2.executor.AppExecutors;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class PayBaseActivity extends BaseActivity {
    /**
     * Holds the activity only weakly, so a pending Alipay result or a delayed re-check does not
     * keep a finished activity alive. Every branch checks the reference before using it.
     */
    public static class PayHandler extends Handler {
        public WeakReference<PayBaseActivity> activityRef;

        public PayHandler(PayBaseActivity activity) {
            // The no-argument Handler binds to the looper of the constructing thread. Because it
            // is built as an activity field initializer, its messages run on the main thread.
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // what 1 carries the result map from the Alipay payV2 call in pay(); what 2 is a
            // status re-check sent by sendStatusMessage.
            switch (msg.what){
                case 1:
                    @SuppressWarnings("unchecked")
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    PayResult payResult = new PayResult(map);
                    String content = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only result status "9000" goes on to polling; any other status is dropped
                    // without a query.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The result string is JSON. The out_trade_no parsed from it overwrites
                        // the number stored when the order was created, and polling then uses it.
                        BuyServiceBackend.alipay_response response = new Gson().fromJson(content, BuyServiceBackend.alipay_response.class);
                        if (response != null && response.alipay_trade_app_pay_response != null) {
                            String outTradeNo = response.alipay_trade_app_pay_response.out_trade_no;
                            if (activityRef != null && activityRef.get() != null) {
                                activityRef.get().outTradeNo = outTradeNo;
                                activityRef.get().orderStatus();
                            }
                        }
                    }
                    break;
                case 2:
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().orderStatus();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    public PayHandler handler = new PayHandler(this);
    /**
     * Any value other than exactly "Alipay" takes the WeChat branch in startPay.
     */
    public String payMode = "Alipay";//支付渠道
    public int packageId;
    public String from;

    public void queryOrderStatus(){
        orderStatus();
    }

    /**
     * A null model is ignored. Otherwise the channel, package and source page are copied and
     * payment starts at once.
     */
    public void applyPayModel(PayModel model){
        if (model != null) {
            this.payMode = model.pay_mode;
            this.packageId = model.package_id;
            this.from = model.from;

            startPay();
        }
    }

    /**
     * Set when an order is created and read by orderStatus as the query key.
     */
    public String outTradeNo;
    public Order order;
    public final void startPay() {
        if (!AppServer.hasBaseLogged()) {
            // The page name is this class's simple name. onMessageEvent resumes payment only when
            // the login response carries the same name back.
            EventBus.getDefault().post(new SessionOptions(false, "1", this.getClass().getSimpleName()));
            return;
        }

        if (payMode.equals("Alipay")) {
            BuyServiceBackend backend = NetworkConfig.getApiRetrofit().create(BuyServiceBackend.class);

            // The channel name sent to the backend is "AliPay", which differs in case from the
            // payMode value checked above.
            retrofit2.Call<Order> aliCreateOrder = backend.createOrder("AliPay", packageId);
            aliCreateOrder.enqueue(new ApiCallback<Order>(this) {
                @Override
                public void onResponse(Call<Order> call, Response<Order> response) {
                    if (!response.isSuccessful()) {
                        ToastUtils.show(PayBaseActivity.this, "网络繁忙，请稍后重试");
                        return;
                    }

                    if (response.body() == null) {
                        return;
                    }

                    // Kept in the field so that pay() and later status queries, which send
                    // order.type, see it.
                    order = response.body();
                    outTradeNo = order.out_trade_no;

                    // When type is "sign", order.sign holds a URL opened with ACTION_VIEW.
                    // Otherwise it is an order string for PayTask. The signing flow is confirmed
                    // later through a BuyEvent "signSuccess".
                    if (TextUtils.equals(order.type, "sign")) {
                        //打开支付宝签约链接
                        if (ApkInstaller.isAlipayInstalled(PayBaseActivity.this)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(order.sign));
                            startActivity(intent);
                        } else {
                            ToastUtils.showLong(PayBaseActivity.this, "无法打开支付宝，请先安装支付宝");
                        }
                    } else {
                        // payV2 blocks until the user finishes in Alipay, so it runs on the
                        // executor and hands its result back through the handler.
                        AppExecutors.getInstance().execute(()->{
                            pay();
                        });
                    }
                }

                @Override
                public void onFailure(Call<Order> call, Throwable t) {
                    ToastUtils.show(PayBaseActivity.this, "网络繁忙，请稍后重试");
                }

                private void pay(){
                    // With no order or an empty signature there is nothing to pay, and no message
                    // is sent.
                    if (order == null || TextUtils.isEmpty(order.sign)) {
                        return;
                    }

                    PayTask alipay = new PayTask(PayBaseActivity.this);
                    Map<String, String> result = alipay.payV2(order.sign, true);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    // The handler belongs to the main looper, so case 1 runs on the main thread.
                    handler.sendMessage(msg);
                }
            });
        } else {
            BuyServiceBackend backend = NetworkConfig.getApiRetrofit().create(BuyServiceBackend.class);

            retrofit2.Call<Order> weChatCreateOrder = backend.createOrder("WeChatPay", packageId);
            weChatCreateOrder.enqueue(new ApiCallback<Order>(this) {
                @Override
                public void onResponse(Call<Order> call, Response<Order> response) {
                    if (!response.isSuccessful()) {
                        ToastUtils.show(PayBaseActivity.this, "网络繁忙，请稍后重试");
                        return;
                    }
                    // This branch keeps the order in a local variable, so the field read by
                    // orderStatus is not updated here.
                    Order order = response.body();

                    outTradeNo = order.out_trade_no;

                    PayReq request = new PayReq();
                    request.appId = "YOUR_WECHAT_APP_ID";
                    request.partnerId = order.partnerid;
                    request.prepayId = order.prepayid;
                    // The packageValue is fixed. The other request fields come straight from the
                    // backend's prepay response.
                    request.packageValue = "Sign=WXPay";
                    request.nonceStr = order.noncestr;
                    request.timeStamp = order.timestamp;
                    request.sign = order.sign;

                    IWXAPI api = WXAPIFactory.createWXAPI(PayBaseActivity.this, "YOUR_WECHAT_APP_ID", true);
                    // sendReq reports only whether the request was handed to WeChat. On true a
                    // "sendReq" report is made; the pay outcome is not handled in this method.
                    boolean sended = api.sendReq(request);

                    if (!sended) {
                        ToastUtils.show(PayBaseActivity.this, "无法打开微信，请先安装微信");
                    } else {
                        PayBaseActivity.this.report("WXPay", "sendReq", null);
                    }
                }

                @Override
                public void onFailure(Call<Order> call, Throwable t) {
                    ToastUtils.show(PayBaseActivity.this, "网络繁忙，请稍后重试");
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyEvent(BuyEvent event)
    {
        if (event == null)
            return;

        // Completion of the Alipay signing flow triggers a status query.
        if (TextUtils.equals(event.action, "signSuccess")) {
            orderStatus();
        }
    }

    @Override
    public void onMessageEvent(LoginState loginState)
    {
        super.onMessageEvent(loginState);
        if (loginState.isLoggedIn()) {
            // Payment resumes only if the login began from this page and the user is not a VIP.
            if (TextUtils.equals(loginState.response.fromPage, getClass().getSimpleName())) {
                //登录成功
                if (!loginState.response.isVip){
                    //只有非会员才走支付流程
                    startPay();
                }
            }
        }
    }

    /**
     * Empty arguments fall back to default texts. The dialog opens on the top activity of
     * ActivityStack, cast to AppCompatActivity, and both listeners do nothing.
     */
    public void showPaySuccessDialog(String title, String message){
        if (TextUtils.isEmpty(title)){
            title = "支付成功";
        }
        if (TextUtils.isEmpty(message)){
            message = "您的会员权益已生效,请尽快绑定手机号～";
        }
        DialogHelper.showPayBindDialog((AppCompatActivity) ActivityStack.getInstance().getTopActivity(), title, message, new OnConfirmListener() {
            @Override
            public void onConfirm() {

            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Caps status queries. Each orderStatus call uses one, and at zero the call returns without a
     * request. It resets to 3 only after a confirmed payment.
     */
    public int remainingChecks = 3;

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPayMessageEvent(ReportSwitch event) {
        // The sticky event is removed on delivery so it is handled once.
        EventBus.getDefault().removeStickyEvent(event);
        if (event.getEnabled()) {
            queryOrderStatus();
        }
    }


    public void orderStatus() {
        if (remainingChecks <= 0) {
            return;
        }
        remainingChecks--;

        BuyServiceBackend backend = NetworkConfig.getApiRetrofit().create(BuyServiceBackend.class);
        // The order type is sent as an empty string when there is no stored order or its type is
        // empty.
        Call<Order> call = backend.orderStatus(outTradeNo, order != null && !TextUtils.isEmpty(order.type) ? order.type : "");
        call.enqueue(new ApiCallback<Order>(this) {
            @Override
            public void onResponse(Call<Order> call, Response<Order> response) {
                if (!response.isSuccessful()) {
                    ToastUtils.show(PayBaseActivity.this, "网络繁忙，请稍后重试");
                    return;
                }

                Order order = response.body();
                // A missing body or a false stauts counts as not paid yet, and another query is
                // scheduled 2000 ms later. For example, the first call drops the count from 3 to
                // 2, then a retry drops it to 1, then to 0. The fourth call returns at once, so
                // there are at most three queries per cycle.
                if (order == null || !order.stauts) {
                    handler.postDelayed(()->{
                        sendStatusMessage();
                    }, 2000);

                    return;
                }

                //支付成功，重置查询次数
                remainingChecks = 3;

                // Writes 0 under "app_user_mode" in the multi-process default MMKV instance, so
                // other processes can read it.
                MMKV mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null);
                mmkv.encode("app_user_mode", 0);

                if (AppServer.hasBaseLogged()) {
                    // The event carries the server's dialog texts and this page's from value. It
                    // is posted in every logged-in case. The dialog is shown here directly only
                    // when from is empty.
                    OrderStateEvent event = new OrderStateEvent(true, from);

                    event.dialogTitle = order.title;
                    event.dialogDesc = order.desc;
                    event.dialogButton = order.button;
                    event.dialogButtonAction = order.action;

                    // 普通Dialog 提示框Dialog显示
                    if (TextUtils.isEmpty(from)) {
                        DialogHelper.showPayLookAdDialog(ActivityStack.getInstance().getTopActivity(),
                                event, null, null);
                    }

                    EventBus.getDefault().post(event);
                } else {
                    // Without a base login, the bind-phone style dialog is shown using the order's
                    // title and message.
                    showPaySuccessDialog(order.title, order.message);
                }
            }

            @Override
            public void onFailure(Call<Order> call, Throwable t) {
                ToastUtils.show(PayBaseActivity.this, "网络繁忙，请稍后重试");
            }

            private void sendStatusMessage(){
                Message statusMessage = new Message();
                statusMessage.what = 2;
                // handleMessage is called directly rather than queued. The re-check therefore runs
                // inside the delayed runnable, on the handler's thread.
                handler.handleMessage(statusMessage);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void showBindPhoneMessageEvent(ReportBase event){
        // The sticky event is removed on delivery so it is handled once.
        EventBus.getDefault().removeStickyEvent(event);
        throw null;
    }
}
