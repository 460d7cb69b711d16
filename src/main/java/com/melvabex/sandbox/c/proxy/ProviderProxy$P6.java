package com.melvabex.sandbox.c.proxy;

/**
 * The provider of stub process slot 6.
 */
public class ProviderProxy$P6 extends ProviderProxy {
}
