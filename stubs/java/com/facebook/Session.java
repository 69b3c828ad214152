/* Stand-in for the Facebook SDK 3 Session: a login as the Facebook user of FacebookStandIn, granting the
 * permissions asked. Its token (user id and permissions) is cached in the app's SharedPreferences, so a new
 * Session finds it and starts CREATED_TOKEN_LOADED. There is no login UI: an open goes OPENING, then the login
 * runs posted on the main looper. Each state change reaches the callbacks posted on the main looper. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Session {
	private static final String TOKEN_CACHE = "com.facebook.stand_in.token";
	private static final String CACHED_USER = "user_id";
	private static final String CACHED_PERMISSIONS = "permissions";

	private static Session activeSession;
	/** The status callbacks of resumed UiLifecycleHelpers: they hear whichever session is active. */
	static final Set<StatusCallback> helperCallbacks = new LinkedHashSet<StatusCallback>();

	private final SharedPreferences tokenCache;
	private final Set<StatusCallback> callbacks = new LinkedHashSet<StatusCallback>();
	private SessionState state;
	private List<String> permissions;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		StatusCallback callback;
		List<String> permissions = new ArrayList<String>();

		/** The activity would host the login UI, which the stand-in does not have. */
		public OpenRequest(Activity activity) {
		}

		public void setCallback(StatusCallback callback) {
			this.callback = callback;
		}

		public void setPermissions(List<String> permissions) {
			this.permissions = permissions;
		}

		/** Without a login UI the behaviour changes nothing. */
		public void setLoginBehavior(SessionLoginBehavior loginBehavior) {
		}
	}

	public static class NewPermissionsRequest extends OpenRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			super(activity);
			setPermissions(permissions);
		}

		/** No login activity is started, so no request code comes back. */
		public void setRequestCode(int requestCode) {
		}
	}

	public Session(Context context) {
		tokenCache = context.getApplicationContext().getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
		permissions = new ArrayList<String>(Arrays.asList(TextUtils.split(tokenCache.getString(CACHED_PERMISSIONS, ""), ",")));
		state = tokenCache.contains(CACHED_USER) ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** Makes a new active session and opens it when login is allowed or a token was loaded. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		if (allowLoginUI || session.state == SessionState.CREATED_TOKEN_LOADED) {
			OpenRequest request = new OpenRequest(activity);
			request.setPermissions(permissions);
			request.setCallback(callback);
			session.openForRead(request);
		}
		return session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void openForRead(OpenRequest request) {
		open(request);
	}

	public void openForPublish(OpenRequest request) {
		open(request);
	}

	/** A null request comes from UiLifecycleHelper.onResume for a loaded token. */
	private void open(OpenRequest request) {
		if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
			throw new UnsupportedOperationException("Only a created session can be opened, this one is " + state);
		}
		// A loaded token keeps its permissions and must be the set user's; a new login grants what is asked.
		final String cachedUser = state == SessionState.CREATED_TOKEN_LOADED ? tokenCache.getString(CACHED_USER, null) : null;
		final List<String> granted = cachedUser != null || request == null ? permissions : request.permissions;
		if (request != null && request.callback != null) {
			callbacks.add(request.callback);
		}
		setState(SessionState.OPENING, null);
		post(new Runnable() {
			@Override
			public void run() {
				if (state != SessionState.OPENING) {
					return; // closed while logging in
				}
				String user = FacebookStandIn.userId;
				if (user == null || (cachedUser != null && !cachedUser.equals(user))) {
					tokenCache.edit().clear().commit();
					setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Login failed: no such Facebook user"));
				}
				else {
					grant(user, granted, SessionState.OPENED);
				}
			}
		});
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		if (request.callback != null) {
			callbacks.add(request.callback);
		}
		final List<String> granted = new ArrayList<String>(permissions);
		for (String permission : request.permissions) {
			if (!granted.contains(permission)) {
				granted.add(permission);
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (isOpened()) {
					grant(tokenCache.getString(CACHED_USER, null), granted, SessionState.OPENED_TOKEN_UPDATED);
				}
			}
		});
	}

	public void closeAndClearTokenInformation() {
		tokenCache.edit().clear().commit();
		permissions = new ArrayList<String>();
		if (!state.isClosed()) {
			setState(SessionState.CLOSED, null);
		}
	}

	private void grant(String user, List<String> granted, SessionState newState) {
		permissions = new ArrayList<String>(granted);
		tokenCache.edit().putString(CACHED_USER, user).putString(CACHED_PERMISSIONS, TextUtils.join(",", permissions)).commit();
		setState(newState, null);
	}

	private void setState(final SessionState newState, final Exception exception) {
		state = newState;
		final Set<StatusCallback> targets = new LinkedHashSet<StatusCallback>(callbacks);
		if (this == activeSession) {
			targets.addAll(helperCallbacks);
		}
		post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : targets) {
					callback.call(Session.this, newState, exception);
				}
			}
		});
	}

	static void post(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
