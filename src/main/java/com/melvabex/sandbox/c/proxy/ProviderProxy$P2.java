package com.melvabex.sandbox.c.proxy;

/**
 * The provider of stub process slot 2.
 */
public class ProviderProxy$P2 extends ProviderProxy {
}
