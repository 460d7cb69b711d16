/*
 * Checked exception that wraps an IabResult. Every constructor leads to the last one, which uses
 * the result's message as the exception message.
 */
package com.ixtatec.assistant.googlepay;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    public IabException(IabResult r) {
        this(r, null);
    }

    /**
     * r must not be null, because r.message is read before mResult is set.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.message, cause);
        mResult = r;
    }

    public IabResult getResult() {
        return mResult;
    }
}
