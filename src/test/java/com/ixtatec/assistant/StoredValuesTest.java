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
    public void encryptedSettingReadsBackAndEmptyOrForeignTextDoesNot() {
        BoxApplication app = (BoxApplication) RuntimeEnvironment.getApplication();
        String stored = DesUtil.encrypt(app, "https://example.org/share?id=7");

        assertNotEquals("https://example.org/share?id=7", stored);
        assertEquals("https://example.org/share?id=7", DesUtil.decrypt(app, stored));
        // Unset settings reach decrypt as null or "" and must come back unchanged.
        assertNull(DesUtil.decrypt(app, null));
        assertEquals("", DesUtil.decrypt(app, ""));
        assertNull(DesUtil.decrypt(app, "not cipher text"));
    }

    @Test
    public void malformedAnswerParsesToNull() {
        assertNull(JsonUtils.fromJson("{\"rc\":0,\"data\":", UpgradeInfo.class));
        assertNull(JsonUtils.fromJson("<html>502</html>", UpgradeInfo.class));
    }
}
