package com.obbevel.jinmiao.wxapi;

import com.obbevel.mygold.BaseWXPayEntryActivity;

/**
 * Inherits all behaviour; the WeChat SDK looks for this class in a wxapi package.
 */
public class WXPayEntryActivity
        extends BaseWXPayEntryActivity{
}
