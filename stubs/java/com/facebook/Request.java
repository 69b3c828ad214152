/* Stand-in for the Facebook SDK 3 Request: graph requests answered, posted on the main looper, from the
 * FacebookStandIn state: "me", "me/friends", "me/invitable_friends", "me/likes/ID" and a photo upload. Without an
 * open session, or for any other path, the answer is an error. */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request {
	private static final String LIKES_PATH = "me/likes/";
	private static final String PHOTOS_PATH = "me/photos";

	private final Session session;
	private final String graphPath;
	private final Callback callback;
	private Bitmap picture;

	public interface Callback {
		void onCompleted(Response response);
	}

	/** The parameters (fields) and the HTTP method change nothing: the stand-in answers whole objects. */
	public Request(Session session, String graphPath, Bundle parameters, String httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		Request request = new Request(session, PHOTOS_PATH, null, "POST", callback);
		request.picture = image;
		return request;
	}

	public void executeAsync() {
		Session.post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(answer());
			}
		});
	}

	private Response answer() {
		try {
			if (session == null || !session.isOpened()) {
				throw new FacebookException("The session is not open");
			}
			JSONObject result = new JSONObject();
			if (graphPath.equals("me")) {
				result.put("id", FacebookStandIn.userId).put("name", FacebookStandIn.userName);
			}
			else if (graphPath.equals("me/friends")) {
				result.put("data", FacebookStandIn.friends);
			}
			else if (graphPath.equals("me/invitable_friends")) {
				result.put("data", FacebookStandIn.invitableFriends);
			}
			else if (graphPath.startsWith(LIKES_PATH)) {
				String pageId = graphPath.substring(LIKES_PATH.length());
				JSONArray likes = new JSONArray();
				if (FacebookStandIn.likedPages.contains(pageId)) {
					likes.put(new JSONObject().put("id", pageId));
				}
				result.put("data", likes);
			}
			else if (graphPath.equals(PHOTOS_PATH) && picture != null) {
				result.put("id", FacebookStandIn.newObjectId());
			}
			else {
				throw new FacebookException("Unknown graph path " + graphPath);
			}
			return new Response(result, null);
		}
		catch (Exception e) {
			FacebookException error = e instanceof FacebookException ? (FacebookException) e : new FacebookException(e.toString());
			return new Response(null, new FacebookRequestError(error));
		}
	}
}
