package com.ixtatec.assistant.terrariabox.wxapi;

import com.ixtatec.assistant.sdk.BaseActivity;

public class WXEntryActivity extends BaseActivity {
}
