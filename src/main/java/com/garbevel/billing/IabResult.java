package com.garbevel.billing;

/**
 * Outcome of a billing operation: a store response code (0 is success) or one of IabHelper's own
 * negative codes, with a message for the log.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response " + response + ")";
	}

	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
}
