/* Stand-in for Play services' GoogleApiClient: a connect succeeds when PlayServicesStandIn has a player, else it
 * fails with the sign-in screen as resolution; the outcome is posted on the main looper. */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.PlayServicesStandIn;

public final class GoogleApiClient {
	/** Action of the sign-in screen a failed connect offers. */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private ConnectionCallbacks callbacks;
		private OnConnectionFailedListener failedListener;

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
			callbacks = connectionCallbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListener = listener;
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks, failedListener);
		}
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private boolean connected;
	private boolean connecting;
	/** Set by Plus.AccountApi.clearDefaultAccount: connects fail until a sign-in screen is started. */
	private boolean defaultAccountCleared;

	private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				finishConnect();
			}
		});
	}

	private void finishConnect() {
		if (!connecting) {
			return; // disconnected meanwhile
		}
		connecting = false;
		if (PlayServicesStandIn.getPlayer() != null && !defaultAccountCleared) {
			connected = true;
			callbacks.onConnected(null);
			return;
		}
		failedListener.onConnectionFailed(new ConnectionResult(CommonStatusCodes.SIGN_IN_REQUIRED, new Intent(ACTION_SIGN_IN)) {
			@Override
			public void startResolutionForResult(Activity activity, int requestCode) {
				// The account the user picks there is the player the test set.
				defaultAccountCleared = false;
				super.startResolutionForResult(activity, requestCode);
			}
		});
	}

	public void disconnect() {
		connected = false;
		connecting = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	/** Called by Plus.AccountApi.clearDefaultAccount. */
	public void clearDefaultAccount() {
		defaultAccountCleared = true;
	}
}
