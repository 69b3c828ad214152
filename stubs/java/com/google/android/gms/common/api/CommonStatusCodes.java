/* Stand-in for Play services' CommonStatusCodes: the status codes the stand-in answers with. */
package com.google.android.gms.common.api;

public final class CommonStatusCodes {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private CommonStatusCodes() {
	}
}
