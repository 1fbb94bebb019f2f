/*
 * Plain data holder for a limited-time purchase offer read by HomeLimitedBuyDialog; @Keep stops
 * shrinking from renaming its fields.
 */
package com.obbevel.mygold.buy;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class DramaTabBuyInfoModel {
    public String title;//按钮标题
    public String desc;//按钮描述
    public String explain;//说明
    public String pay_method;//支付方式
    public int default_package_id;//默认选择的充值档位
    public boolean isVip;
    public boolean need_login;// 是否需要先登录
    public String action;
    public int time;
    public ArrayList<ButtonModel> buttons;//按钮列表
    public String url;
    public boolean show;
    /**
     * HomeLimitedBuyDialog passes the model back through its callback only when style is 2.
     */
    public int style = -1;//dialog 样式

}
