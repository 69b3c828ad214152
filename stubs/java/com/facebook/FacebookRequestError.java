/* Stand-in for the Facebook SDK 3 FacebookRequestError: the exception a failed request answered with. */
package com.facebook;

public final class FacebookRequestError {
	private final FacebookException exception;

	FacebookRequestError(FacebookException exception) {
		this.exception = exception;
	}

	public FacebookException getException() {
		return exception;
	}
}
