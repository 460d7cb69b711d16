/*
 * Stand-in for the QQ Open SDK's UiError (not rebuilt: QQ sign-in and share is an outside
 * service).
 */
package com.tencent.tauth;

/**
 * Why a QQ request failed.
 */
public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
