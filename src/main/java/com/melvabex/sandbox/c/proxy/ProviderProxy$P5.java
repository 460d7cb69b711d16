package com.melvabex.sandbox.c.proxy;

/**
 * The provider of stub process slot 5.
 */
public class ProviderProxy$P5 extends ProviderProxy {
}
