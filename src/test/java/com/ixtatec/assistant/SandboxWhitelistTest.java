package com.ixtatec.assistant;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * What a sandboxed app may reach of Google Play services follows whether the sandbox lets it
 * reach them outside.
 */
@RunWith(RobolectricTestRunner.class)
public class SandboxWhitelistTest {
    private final Set<String> allowed = new HashSet<>(SandboxRules.allowedPackages);

    @After
    public void restore() {
        SandboxRules.allowedPackages.clear();
        SandboxRules.allowedPackages.addAll(allowed);
    }

    @Test
    public void googleIsKeptFromTheAppOnlyWhenOutOfReach() {
        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.game"));
        assertFalse(SandboxWhitelist.isBlockedService("com.google.android.gms", new Intent()));
        assertFalse(SandboxWhitelist.isIntentAllowed(rate));
        assertFalse(SandboxWhitelist.isGlobalAllowed("com.google", true));

        SandboxWhitelist.addGooglePlayServices();
        assertTrue(SandboxWhitelist.isBlockedService("com.google.android.gms", new Intent()));
        assertTrue(SandboxWhitelist.isPackageAllowed("com.android.vending"));
        assertTrue(SandboxWhitelist.isIntentAllowed(rate));
        assertTrue(SandboxWhitelist.isExempt("com.google.android.gsf.gservices"));
        assertTrue(SandboxWhitelist.isGlobalAllowed("com.google", true));
        assertFalse(SandboxWhitelist.isGlobalAllowed("com.google", false));
        assertFalse(SandboxWhitelist.isIntentAllowed(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org"))));
        assertFalse(SandboxWhitelist.isBlockedService("com.game", new Intent()));
    }
}
