package com.melvabex.sandbox.c.proxy;

/**
 * The stub activity of each slot for sandboxed activities that start in the standard launch
 * mode; it runs them as ActivityProxy does.
 */
public class DialogProxy extends ActivityProxy {
    public static class P0 extends DialogProxy {}
    public static class P1 extends DialogProxy {}
    public static class P2 extends DialogProxy {}
    public static class P3 extends DialogProxy {}
    public static class P4 extends DialogProxy {}
    public static class P5 extends DialogProxy {}
    public static class P6 extends DialogProxy {}
    public static class P7 extends DialogProxy {}
    public static class P8 extends DialogProxy {}
    public static class P9 extends DialogProxy {}
    public static class P10 extends DialogProxy {}
    public static class P11 extends DialogProxy {}
    public static class P12 extends DialogProxy {}
    public static class P13 extends DialogProxy {}
    public static class P14 extends DialogProxy {}
    public static class P15 extends DialogProxy {}
    public static class P16 extends DialogProxy {}
    public static class P17 extends DialogProxy {}
    public static class P18 extends DialogProxy {}
    public static class P19 extends DialogProxy {}
    public static class P20 extends DialogProxy {}
    public static class P21 extends DialogProxy {}
    public static class P22 extends DialogProxy {}
    public static class P23 extends DialogProxy {}
}
