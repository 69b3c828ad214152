/* Stand-in for the Facebook SDK 3 UiLifecycleHelper: gives the activity an active session (loading a cached
 * token), lets its status callback hear the active session while resumed, opens a loaded token on resume, and
 * hands the native share dialog's activity result to a FacebookDialog.Callback. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
	private static final String SAVED_PENDING_CALL = "com.facebook.UiLifecycleHelper.pendingCall";
	/** The extra of a RESULT_CANCELED share result that makes it an error (its message) rather than a cancel. */
	private static final String DIALOG_ERROR = "error";

	private final Activity activity;
	private final Session.StatusCallback callback;
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(activity));
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_PENDING_CALL)) {
			pendingCall = new FacebookDialog.PendingCall(savedInstanceState.getInt(SAVED_PENDING_CALL));
		}
	}

	public void onResume() {
		Session.helperCallbacks.add(callback);
		Session session = Session.getActiveSession();
		if (session.getState() == SessionState.CREATED_TOKEN_LOADED) {
			session.openForRead(null);
		}
	}

	public void onPause() {
		Session.helperCallbacks.remove(callback);
	}

	public void onDestroy() {
		// Nothing is held: the status callback left in onPause, and the active session outlives the activity.
	}

	public void onSaveInstanceState(Bundle outState) {
		if (pendingCall != null) {
			outState.putInt(SAVED_PENDING_CALL, pendingCall.getRequestCode());
		}
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
		pendingCall = call;
	}

	/**
	 * Only the tracked share dialog's result is handled: RESULT_CANCELED with an "error" extra is an error,
	 * anything else completes with the result's extras (a post id that FacebookDialog.getNativeDialogPostId reads).
	 * Logins have no activity in the stand-in, so no login result comes here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
		if (pendingCall == null || requestCode != pendingCall.getRequestCode()) {
			return;
		}
		FacebookDialog.PendingCall call = pendingCall;
		pendingCall = null;
		Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
		String error = extras.getString(DIALOG_ERROR);
		if (resultCode == Activity.RESULT_CANCELED && error != null) {
			dialogCallback.onError(call, new FacebookException(error), extras);
		}
		else {
			dialogCallback.onComplete(call, extras);
		}
	}
}
