/*
 * Subclasses ProviderProxy.P5 as it is, declaring no members of its own.
 */
package com.ixtatec.assistant.sandbox.provider;

import com.melvabex.sandbox.c.proxy.ProviderProxy;

public class TerrariaProviderProxy$P5 extends ProviderProxy.P5 {
}
