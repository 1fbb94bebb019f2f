/*
 * Adds no members; all behavior is inherited unchanged from BaseWXPayEntryActivity.
 */
package com.obbevel.kanba.wxapi;

import com.obbevel.mygold.BaseWXPayEntryActivity;

public class WXPayEntryActivity
        extends BaseWXPayEntryActivity{
}
