package com.melvabex.sandbox.c.proxy;

/**
 * The provider of stub process slot 3.
 */
public class ProviderProxy$P3 extends ProviderProxy {
}
