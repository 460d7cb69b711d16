package com.melvabex.sandbox.c.proxy;

/**
 * The provider of stub process slot 1.
 */
public class ProviderProxy$P1 extends ProviderProxy {
}
