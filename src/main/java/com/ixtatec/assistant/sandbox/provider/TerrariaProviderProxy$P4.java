package com.ixtatec.assistant.sandbox.provider;

import com.melvabex.sandbox.c.proxy.ProviderProxy$P4;

/**
 * Terraria-specific subclass adding no members; all behavior comes from ProviderProxy$P4.
 */
public class TerrariaProviderProxy$P4 extends ProviderProxy$P4 {
}
