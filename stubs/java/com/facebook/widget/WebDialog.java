/* Stand-in for the Facebook SDK 3 WebDialog (requests and feed dialogs): show() completes, posted on the main
 * looper, as the Facebook user sending it: with a new id under "request" or "post_id"; with a FacebookException
 * when the session is not open; with a FacebookOperationCanceledException while FacebookStandIn says the user
 * cancels dialogs. */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookStandIn;
import com.facebook.Session;

public class WebDialog {
	private final Builder builder;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	/** What both dialogs share: the session, the dialog's action and result key, its parameters and listener. */
	static class Builder {
		private final Session session;
		private final String action;
		private final String resultKey;
		final Bundle params = new Bundle();
		private OnCompleteListener listener;

		Builder(Session session, String action, String resultKey) {
			this.session = session;
			this.action = action;
			this.resultKey = resultKey;
		}

		public void setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	public static class RequestsDialogBuilder extends Builder {
		/** The context would host the dialog's web view, which the stand-in does not have. */
		public RequestsDialogBuilder(Context context, Session session) {
			super(session, "apprequests", "request");
		}

		public void setMessage(String message) {
			params.putString("message", message);
		}

		public void setTo(String to) {
			params.putString("to", to);
		}
	}

	public static class FeedDialogBuilder extends Builder {
		public FeedDialogBuilder(Context context, Session session) {
			super(session, "feed", "post_id");
		}

		public void setName(String name) {
			params.putString("name", name);
		}

		public void setDescription(String description) {
			params.putString("description", description);
		}

		public void setLink(String link) {
			params.putString("link", link);
		}

		public void setPicture(String picture) {
			params.putString("picture", picture);
		}
	}

	private WebDialog(Builder builder) {
		this.builder = builder;
	}

	public void show() {
		Log.i("pioneers", "fb web dialog " + builder.action + " " + builder.params);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (builder.session == null || !builder.session.isOpened()) {
					builder.listener.onComplete(null, new FacebookException("The session is not open"));
				}
				else if (FacebookStandIn.isDialogsCancelled()) {
					builder.listener.onComplete(null, new FacebookOperationCanceledException("The user cancelled the dialog"));
				}
				else {
					Bundle values = new Bundle();
					values.putString(builder.resultKey, FacebookStandIn.newObjectId());
					builder.listener.onComplete(values, null);
				}
			}
		});
	}
}
