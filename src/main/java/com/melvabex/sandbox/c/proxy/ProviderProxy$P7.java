package com.melvabex.sandbox.c.proxy;

/**
 * The provider of stub process slot 7.
 */
public class ProviderProxy$P7 extends ProviderProxy {
}
