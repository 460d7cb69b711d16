package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.sharethird.WXShareSuccessWatcher;
import com.ixtatec.assistant.terrariabox.wxapi.WXEntryActivity;
import com.melvabex.sdk.business.share.domestic.activity.ShareActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Observable;
import java.util.Observer;

/** Sharing without WeChat tells the user so; share results handed back close the share screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class ShareTest {

    private static ShareActivity shareScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("title", "t").putExtra("desc", "d").putExtra("url", "http://127.0.0.1/x");
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void sharingWithoutWechatShowsTheMessage() {
        ShareActivity activity = shareScreen();

        activity.findViewById(AppResources.id.shareWechat).performClick();

        assertEquals(activity.getString(R.string.no_wechat_please_install), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aQqResultClosesTheShareScreen() throws Exception {
        ShareActivity activity = shareScreen();

        // What the QQ share screen hands back (its request code 10103).
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        onResult.invoke(activity, 10103, Activity.RESULT_OK, Tencent.resultData(new JSONObject().put("ret", 0)));

        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWechatShareSuccessReachesTheWatcher() {
        final boolean[] told = {false};
        Observer observer = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                told[0] = true;
            }
        };
        WXShareSuccessWatcher.getInstance().addObserver(observer);
        try {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.transaction = "wechat1";
            Intent intent = WXAPIFactory.putResp(new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class), resp);

            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();

            assertTrue(told[0]);
            assertTrue(entry.isFinishing());
        } finally {
            WXShareSuccessWatcher.getInstance().deleteObserver(observer);
        }
    }

    @Test
    public void theShareIconLoadsWithoutContentLength() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        // Length 0 makes the JDK server answer chunked, without a Content-Length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
            assertNotNull(new BitmapLoader(RuntimeEnvironment.getApplication(), url).downloadBitmap());
        } finally {
            server.stop(0);
        }
    }
}
