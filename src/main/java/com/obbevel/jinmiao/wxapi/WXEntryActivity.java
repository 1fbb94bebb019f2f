package com.obbevel.jinmiao.wxapi;

import com.obbevel.mygold.BaseWXEntryActivity;

/**
 * Inherits all behaviour; the WeChat SDK looks for this class in a wxapi package.
 */
public class WXEntryActivity extends BaseWXEntryActivity {
}
