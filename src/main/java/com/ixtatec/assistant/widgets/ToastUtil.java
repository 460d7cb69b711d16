package com.ixtatec.assistant.widgets;

/**
 * The toasts of com.ixtatec.assistant.utilities.ToastUtils under a shorter name.
 */
public class ToastUtil extends com.ixtatec.assistant.utilities.ToastUtils {
}
