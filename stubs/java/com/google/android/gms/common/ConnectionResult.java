/* Stand-in for Play services' ConnectionResult: why a connect failed, and the screen that resolves it. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public class ConnectionResult {
	private final int statusCode;
	private final Intent resolution;

	public ConnectionResult(int statusCode, Intent resolution) {
		this.statusCode = statusCode;
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(resolution, requestCode);
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + statusCode + ", resolution=" + resolution + "}";
	}
}
