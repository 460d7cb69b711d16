/*
 * Checked exception for connection failures that can carry an HTTP status code and, for redirects,
 * the target URL.
 */
package com.utils.common.net;

import java.net.HttpURLConnection;

public final class ConnectionException extends Exception {

	private static final long serialVersionUID = 4658308128254827562L;

	/**
	 * Stays -1 unless a constructor taking a status code or a redirection URL was used.
	 */
	private int mStatusCode = -1;

	public ConnectionException() {
	}

	public ConnectionException(final String msg) {
		super(msg);
	}

	public ConnectionException(final String msg, final int statusCode) {
		super(msg);
		this.mStatusCode = statusCode;
	}

	private String mRedirectionUrl;

	public ConnectionException(final String msg, final String redirectionUrl) {
		super(msg);
		this.mRedirectionUrl = redirectionUrl;
		// The status is always recorded as 301, whatever redirect status was actually received.
		mStatusCode = HttpURLConnection.HTTP_MOVED_PERM;
	}

	public ConnectionException(final String msg, final Throwable cause) {
		super(msg, cause);
	}

	public ConnectionException(final Throwable cause) {
		super(cause);
	}

	/**
	 * Returns null unless the redirection constructor was used.
	 */
	public String getRedirectionUrl() {
		return mRedirectionUrl;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

}
