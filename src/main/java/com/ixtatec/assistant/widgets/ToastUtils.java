package com.ixtatec.assistant.widgets;

/**
 * The toasts of com.ixtatec.assistant.utilities.ToastUtils under the widgets name.
 */
public class ToastUtils extends com.ixtatec.assistant.utilities.ToastUtils {
}
