/* Stand-in for Play Games' GamesActivityResultCodes: the result of a games screen after the user signed out there. */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
	public static final int RESULT_RECONNECT_REQUIRED = 10001;

	private GamesActivityResultCodes() {
	}
}
