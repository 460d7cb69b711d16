/*
 * Subclasses ProviderProxy.P9 as it is, declaring no members of its own.
 */
package com.ixtatec.assistant.sandbox.provider;

import com.melvabex.sandbox.c.proxy.ProviderProxy;

public class TerrariaProviderProxy$P9 extends ProviderProxy.P9 {
}
