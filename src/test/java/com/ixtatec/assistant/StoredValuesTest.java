package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.ixtatec.assistant.sdk.BoxApplication;
import com.ixtatec.assistant.upgrade.entity.UpgradeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Rules of stored and received text: DES-kept settings and JSON answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BoxApplication.class)
public class StoredValuesTest {

    @Test
    public void settingIsKeptEncryptedAndReadsBack() {
        BoxApplication app = (BoxApplication) RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        // An unset setting reaches decrypt as null and reads back as null.
        assertNull(AppUtils.getShareUrl());

        AppUtils.setShareUrl("https://example.org/share?id=7");

        assertEquals("https://example.org/share?id=7", AppUtils.getShareUrl());
        String kept = app.getSharedPreferences("boxsp", 0).getString("shareurl", null);
        assertNotEquals("https://example.org/share?id=7", kept);
        assertNull(DesUtil.decrypt(app, "not cipher text"));
    }

    @Test
    public void malformedAnswerParsesToNull() {
        assertNull(JsonUtils.fromJson("{\"rc\":0,\"data\":", UpgradeInfo.class));
        assertNull(JsonUtils.fromJson("<html>502</html>", UpgradeInfo.class));
    }
}
