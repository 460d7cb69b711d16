package com.ixtatec.assistant.terrariabox.wxapi;

/**
 * Where WeChat answers this app's package; the handling is the shared WeChat entry activity's.
 */
public class WXEntryActivity extends com.ixtatec.assistant.wxapi.WXEntryActivity {
}
