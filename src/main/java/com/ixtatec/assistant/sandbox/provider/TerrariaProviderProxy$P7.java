/*
 * Subclasses ProviderProxy.P7 as it is, declaring no members of its own.
 */
package com.ixtatec.assistant.sandbox.provider;

import com.melvabex.sandbox.c.proxy.ProviderProxy;

public class TerrariaProviderProxy$P7 extends ProviderProxy.P7 {
}
