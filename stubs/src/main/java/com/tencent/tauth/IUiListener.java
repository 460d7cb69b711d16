/*
 * Stand-in for the QQ Open SDK's IUiListener (not rebuilt: QQ sign-in and share is an outside
 * service).
 */
package com.tencent.tauth;

/**
 * Receives the outcome of a QQ request; a listener hears only the outcomes it overrides.
 */
public interface IUiListener {

    default void onComplete(Object response) {
    }

    default void onError(UiError error) {
    }

    default void onCancel() {
    }
}
