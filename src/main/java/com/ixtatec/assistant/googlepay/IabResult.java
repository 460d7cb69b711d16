package com.ixtatec.assistant.googlepay;

/**
 * The outcome of a billing step: a Google Play billing response code (0 is success) or one of
 * IabHelper's own negative codes, with a message for the user.
 */
public class IabResult {
    public int code;
    public String message;

    public IabResult(int response, String message) {
        this.code = response;
        this.message = message;
    }

    /**
     * True unless the code is 0.
     */
    public boolean isFailure() {
        return code != 0;
    }
}
