/*
 * Declares an empty BaseActivity subclass; all behavior is inherited unchanged.
 */
package com.ixtatec.assistant.donotstarve.cn.wxapi;

import com.ixtatec.assistant.sdk.BaseActivity;

public class WXPayEntryActivity extends BaseActivity {
}
