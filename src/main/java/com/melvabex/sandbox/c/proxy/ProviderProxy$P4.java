package com.melvabex.sandbox.c.proxy;

/**
 * The provider of stub process slot 4.
 */
public class ProviderProxy$P4 extends ProviderProxy {
}
