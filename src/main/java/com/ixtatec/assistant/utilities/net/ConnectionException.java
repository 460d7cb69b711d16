package com.ixtatec.assistant.utilities.net;

/**
 * Exception raised when a connection or request fails, optionally carrying a
 * status code and a redirection URL.
 */
public final class ConnectionException extends Exception {

    /**
     * Fixed so serialized instances stay compatible while the field layout is unchanged.
     */
    private static final long serialVersionUID = 4658308128254827562L;

    private String mRedirectionUrl;
    /**
     * -1 marks that no status code was supplied; only two constructors set it.
     */
    private int mStatusCode = -1;

    public ConnectionException() {
    }

    /**
     * Constructor
     * 
     * @param errorMessage The message describing the error
     */
    public ConnectionException(String errorMessage) {
        super(errorMessage);
    }

    /**
     * Constructor
     * 
     * @param errorMessage The message describing the error
     * @param statusCode The status code
     */
    public ConnectionException(String errorMessage, int statusCode) {
        super(errorMessage);
        this.mStatusCode = statusCode;
    }

    /**
     * Constructor; the status code is set to 301.
     * 
     * @param errorMessage The message describing the error
     * @param mRedirectionUrl The URL to redirect to
     */
    public ConnectionException(String errorMessage, String mRedirectionUrl) {
        super(errorMessage);
        this.mRedirectionUrl = mRedirectionUrl;
        this.mStatusCode = 301;
    }

    /**
     * Constructor
     * 
     * @param errorMessage The message describing the error
     * @param cause The encapsulated cause
     */
    public ConnectionException(String errorMessage, Throwable cause) {
        super(errorMessage, cause);
    }

    /**
     * Constructor
     *
     * @param cause The encapsulated cause
     */
    public ConnectionException(Throwable cause) {
        super(cause);
    }

    /**
     * @return mRedirectionUrl The redirection URL in case of 301
     */
    public final String getRedirectionUrl() {
        return mRedirectionUrl;
    }

    /**
     * @return mStatusCode The status code, or -1 if none was set
     */
    public final int getStatusCode() {
        return mStatusCode;
    }
}
