package com.ixtatec.assistant.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixtatec.assistant.sdk.BoxApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

/** A mod's buy request through PlayProvider, with Google Play services missing and present. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class PlayProviderTest {
    private static final Uri PAY = Uri.parse("content://com.ixtatec.assistant.terrariabox.provider.GooglePayProvider/Pay");

    /** Google Play services as on a device that has them. */
    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowPlayServicesPresent {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @After
    public void tearDown() {
        IInAppBillingService.Stub.setPurchase(null, null, null);
    }

    private static Bundle buyRequest() {
        Bundle extras = new Bundle();
        extras.putString("action", "Action_Buy");
        extras.putString("id", "coins_100");
        extras.putString("fromPage", "mod");
        return extras;
    }

    @Test
    public void buyRequestFromModAnswersUnpaid() {
        Bundle result = RuntimeEnvironment.getApplication().getContentResolver()
                .call(PAY, "mod_get_pay_from_box", null, buyRequest());
        assertFalse(result.getBoolean("success"));
    }

    @Test
    @Config(shadows = ShadowPlayServicesPresent.class)
    public void purchaseWithBadSignatureIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IInAppBillingService.Stub.setPurchase("coins_100",
                "{\"productId\":\"coins_100\",\"developerPayload\":\"comiplayassistantterrariabox\"}", "AAAA");
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), new IInAppBillingService.Stub(app));
        final AtomicReference<Bundle> answer = new AtomicReference<>();
        Thread mod = new Thread(() -> answer.set(app.getContentResolver()
                .call(PAY, "mod_get_pay_from_box", null, buyRequest())));
        mod.start();

        Intent started = null;
        long end = System.currentTimeMillis() + 10000;
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        GooglePlayActivity pay = Robolectric.buildActivity(GooglePlayActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentSenderRequest screen = shadowOf(pay).getLastIntentSenderRequest();
        assertNotNull(screen);
        screen.send();
        pay.onActivityResult(screen.requestCode, Activity.RESULT_OK, shadowOf(app).getNextStartedActivity());

        mod.join(10000);
        assertFalse(answer.get().getBoolean("success"));
        assertEquals(-1003, answer.get().getInt("code"));
        assertTrue(pay.isFinishing());
    }
}
