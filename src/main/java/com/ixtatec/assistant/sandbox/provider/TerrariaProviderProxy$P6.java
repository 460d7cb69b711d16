/*
 * Subclasses ProviderProxy.P6 as it is, declaring no members of its own.
 */
package com.ixtatec.assistant.sandbox.provider;

import com.melvabex.sandbox.c.proxy.ProviderProxy;

public class TerrariaProviderProxy$P6 extends ProviderProxy.P6 {
}
