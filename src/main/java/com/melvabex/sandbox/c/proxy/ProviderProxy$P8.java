package com.melvabex.sandbox.c.proxy;

/**
 * The provider of stub process slot 8.
 */
public class ProviderProxy$P8 extends ProviderProxy {
}
