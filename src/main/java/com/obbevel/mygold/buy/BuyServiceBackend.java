/*
 * Retrofit interface for the payment endpoints, with the JSON models they return nested inside it.
 * Each method yields a Call that the caller enqueues; BuyDiscountDialog, for example, enqueues
 * paymentAdComplete with a PaymentAdCompleteBody. Query values become URL parameters and the @Body
 * object is serialized as the request body. The nested models are marked @Keep so that shrinking
 * does not rename their fields, since the field names must match the JSON keys.
 */
package com.obbevel.mygold.buy;

import androidx.annotation.Keep;

import java.util.ArrayList;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;


@Keep
public interface BuyServiceBackend {
    @GET("/payment/show_dialog/public")
    Call<DiscountDialogModel> requestBuyDialogData();

    @GET("/payment/info/public")
    Call<Buy> info(@Query("page") String page);

    /**
     * The response reuses DiscountDialogModel; BuyDiscountDialog reads its error, show and message
     * fields.
     */
    @POST("/payment/unlock-all-by-ad/public")
    Call<DiscountDialogModel> paymentAdComplete(@Body PaymentAdCompleteBody body);

    /**
     * The v3 and v2 endpoints differ only in path. Both take a tabName and return the model that
     * BuyGuideFloatingWindow.setData accepts.
     */
    @GET("/payment/show_dialog_v3/public")
    Call<DramaTabBuyInfoModel> requestTabBuyInfoV3(@Query("tabName") String tabName);
    @GET("/payment/show_dialog_v2/public")
    Call<DramaTabBuyInfoModel> requestTabBuyInfo(@Query("tabName") String tabName);

    /**
     * show_pay starts as true. Buy has a default constructor, so Gson runs this initializer, and a
     * missing key in the JSON leaves it true.
     */
    @Keep
    final class Buy{
        public boolean need_login;
        public boolean show_pay=true;
        public String title_v2;
        public int default_package_id;
        public String button;
        public String content_title;
        public String agreement_url;
        public boolean show_dialog;
        public String dialog_title;
        public String dialog_price;
        public String dialog_discount_price;
        public String dialog_new_price;
        public String dialog_cancel_text;
        public String dialog_pay_method;
        public int dialog_countdown;
        public int dialog_package_id;
        public String dialogAction;
        public ArrayList<String> subTitleList;
        public long countdown_pass;
        public int countdown;
        public String pay_method;
        public String countdownDesc;
        public String url;
        public String uid;
        public String title;
        public String action;
        public ArrayList<VipPrice> VipPrices;
    }

    /**
     * One row of the orders list; every value is kept as a String.
     */
    @Keep
    final class PayStatus{
        public PayStatus(String out_trade_no,String desc,String prices,String pay_status,String time){
            this.out_trade_no = out_trade_no;
            this.desc = desc;
            this.prices = prices;
            this.pay_status = pay_status;
            this.time = time;
        }
        public String out_trade_no;
        public String desc;
        public String prices;
        public String pay_status;
        public String time;
    }

    @Keep
    final class alipay_response{
        public Order alipay_trade_app_pay_response;
    }

    /**
     * Returned by both createOrder and orderStatus, so a single type holds the order parameters
     * together with the status, message and action fields.
     */
    @Keep
    final class Order{
        public int uid;
        public String out_trade_no;
        public boolean stauts;
        public String sign;
        public String partnerid;
        public String timestamp;
        public String appid;
        public String noncestr;
        public String prepayid;
        public String button;
        public String desc;
        public String type;
        public String title;
        public String action;
        public String message;
    }

    /**
     * The constructor leaves mask, type, pay_method and explain null; instances built by Gson get
     * whatever the JSON supplies.
     */
    @Keep
    final class VipPrice{
        public int id;
        public String mask;
        public String type;
        public boolean icon;
        public boolean select=false;
        public String desc;
        public String price;
        public String old_price;
        public String button;
        public String pay_method;
        public String discount;
        public int amount;
        public int viptime;
        public String explain;
        public VipPrice(int id,int amount,int viptime,boolean icon,boolean select,String desc,String price,String old_price,String discount,String button){
            this.id=id;
            this.icon=icon;
            this.select=select;
            this.price = price;
            this.amount = amount;
            this.viptime = viptime;
            this.desc = desc;
            this.old_price = old_price;
            this.discount = discount;
            this.button = button;
        }
    }


    @POST("/payment/create/public")
    Call<Order> createOrder(@Query("type") String type, @Query("packageID") int id);

    @GET("/payment/orders/public")
    Call<ArrayList<PayStatus>> orders();

    @GET("/payment/order-status/public")
    Call<Order> orderStatus(@Query("orderID") String orderID,@Query("type") String type);
    @GET("/payment/info_v2/public")
    Call<Buy> info2();

    /**
     * The query key here is lowercase packageid, unlike packageID in createOrder; each name must
     * match the server's key exactly.
     */
    @GET("/payment/agreement_desc/public")
    Call<RenewInstructionsModel> agreementDesc(@Query("packageid") int packageid);

    @POST("/scanner/configs/reward/public")
    Call<BaseResponseModel> adComplate(@Query("type") int type);

    /**
     * Serialized as a JSON object with a single ad field.
     */
    @Keep
    class PaymentAdCompleteBody {
        public String ad;
    }
}
