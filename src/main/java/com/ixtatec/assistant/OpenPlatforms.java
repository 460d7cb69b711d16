package com.ixtatec.assistant;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * The WeChat and QQ handles the share helpers use, made for the app's ids on first use.
 */
public class OpenPlatforms {
    public static IWXAPI wxApi = WXAPIFactory.createWXAPI(BoxApplication.getInstance(), "YOUR_WX_APP_ID", false);
    public static Tencent tencent = Tencent.createInstance("1105840410", BoxApplication.getInstance());
}
