package com.melvabex.sandbox.c.proxy;

/**
 * The provider of stub process slot 0.
 */
public class ProviderProxy$P0 extends ProviderProxy {
}
