package com.melvabex.sandbox.c.proxy;

/**
 * The provider of stub process slot 9.
 */
public class ProviderProxy$P9 extends ProviderProxy {
}
