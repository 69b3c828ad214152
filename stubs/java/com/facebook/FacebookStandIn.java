/* Stand-in state for the Facebook SDK 3 stand-in: the Facebook user, friends, invitable friends, liked pages and
 * whether the user cancels web dialogs. Only tests call the setters and reset(); the stand-in only reads them. */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class FacebookStandIn {
	static String userId;
	static String userName;
	static JSONArray friends = new JSONArray();
	static JSONArray invitableFriends = new JSONArray();
	static Set<String> likedPages = new HashSet<String>();
	private static boolean dialogsCancelled;
	private static int objectCount;

	private FacebookStandIn() {
	}

	/** A login opens a session only while a user is set. */
	public static void setUser(String id, String name) {
		userId = id;
		userName = name;
	}

	/** Each friend is a graph object, e.g. {"id":..., "name":..., "picture":{"data":{"url":..., "is_silhouette":false}}}. */
	public static void setFriends(JSONObject... people) {
		friends = new JSONArray(Arrays.asList(people));
	}

	public static void setInvitableFriends(JSONObject... people) {
		invitableFriends = new JSONArray(Arrays.asList(people));
	}

	public static void setLikedPages(String... pageIds) {
		likedPages = new HashSet<String>(Arrays.asList(pageIds));
	}

	/** While true, the user cancels every web dialog. */
	public static void setDialogsCancelled(boolean cancelled) {
		dialogsCancelled = cancelled;
	}

	/** Forgets all of the above, and the active session and resumed helpers, which as statics outlive a test. */
	public static void reset() {
		userId = null;
		userName = null;
		friends = new JSONArray();
		invitableFriends = new JSONArray();
		likedPages = new HashSet<String>();
		dialogsCancelled = false;
		objectCount = 0;
		Session.setActiveSession(null);
		Session.helperCallbacks.clear();
	}

	public static boolean isDialogsCancelled() {
		return dialogsCancelled;
	}

	/** A new id for what the user posts, uploads or sends. */
	public static String newObjectId() {
		return userId + "_" + (++objectCount);
	}
}
