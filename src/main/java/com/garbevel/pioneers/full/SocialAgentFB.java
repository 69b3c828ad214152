/*
 * Connects native game code to the Facebook Android SDK for login, user info, friend lists,
 * page-like checks, invites and posts. Calls from the native side build SDK requests and dialogs
 * and run them on the UI thread, and results go back through the static native methods at the end
 * of the class as integer codes or Graph objects. The state they share is the SDK's active
 * Session, the cached user id and name (also kept in the "user_preferences" SharedPreferences) and
 * one pending post waiting for publish permission. Every session state change goes through
 * onSessionStateChange, which loads user info, reports status and then publishes or drops the
 * pending post. The host activity must forward onResume, onPause, onDestroy, onSaveInstanceState
 * and onActivityResult so the UiLifecycleHelper can track sessions and native dialogs.
 */
package com.garbevel.pioneers.full;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.internal.Utility;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class SocialAgentFB {
	
	/**
	 * Read-only permission set used for plain logins; ALL_PERMISSIONS adds publish_actions and is
	 * requested only when a post is made without that permission.
	 */
	private static final List<String> DEF_PERMISSIONS = Arrays.asList("user_friends");
	private static final List<String> ALL_PERMISSIONS = Arrays.asList("publish_actions", "user_friends"); 
	
	/**
	 * Keys into the "user_preferences" file: the constructor reads them back for a cached token,
	 * and getUserInfo writes them after a successful query.
	 */
	private static final String CACHED_USER_ID = "fb_userid";
	private static final String CACHED_USER_NM = "fb_usernm";

	private String mAppID;
	
	private Activity mActivity;
	private Session.StatusCallback mOnStatus;
	private UiLifecycleHelper mFacebook;

	/**
	 * Post waiting for a session with publish permission; set by the post methods and cleared once
	 * published or dropped by handlePendingMessage.
	 */
	private Message mPendingMessage; 
	
	/**
	 * Both stay null until restored from preferences or set by the "me" query, and both are reset
	 * when the session closes, so hasUserInfo needs both.
	 */
	private String mUserID;
	private String mUserNM;
	
	/**
	 * Holds either a bitmap upload or a link post; the bitmap constructor nulls every text field,
	 * so isPicture and isMessage are exact opposites decided by picture alone.
	 */
	private static class Message {		
		public final Bitmap		picture;
		public final String		name;
		public final String		desc;
		public final String		appLink;
		public final String		imgLink;
		
		public boolean isPicture() {
			return picture != null;
		}
		
		public boolean isMessage() {
			return picture == null;
		}
		
		public Message(String name, String desc, String appLink, String imgLink) {
			this.name = name;
			this.desc = desc;
			this.appLink = appLink;
			this.imgLink = imgLink;
			this.picture = null;
		}
		
		public Message(Bitmap picture) {
			this.name = null;
			this.desc = null;
			this.appLink = null;
			this.imgLink = null;
			this.picture = picture;
		}
	}
	
	/**
	 * The active session is read only after the helper's onCreate has run with the saved state; a
	 * CREATED_TOKEN_LOADED session has a cached token but is not yet open, so the cached name is
	 * restored without a network call.
	 */
	public SocialAgentFB(Activity activity, Bundle  savedInstanceState) {		
		mAppID = Utility.getMetadataApplicationId(activity);
		Log.d("pioneers", "fb create lifecycle for app_id " + mAppID);
		
		initLifecycle();
		
		mActivity = activity;
		mOnStatus = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				onSessionStateChange(session, state, exception);
			}
		};
		
		mFacebook = new UiLifecycleHelper(activity, mOnStatus);
		mFacebook.onCreate(savedInstanceState);
		
		if (Session.getActiveSession().getState() == SessionState.CREATED_TOKEN_LOADED) {
	        SharedPreferences prefs = mActivity.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
	        
	        mUserID = prefs.getString(CACHED_USER_ID, null);
	        mUserNM = prefs.getString(CACHED_USER_NM, null);
	        
	        if (hasUserInfo()) {
	        	Log.i("pioneers", "fb user loaded: " + mUserID + " name: " + mUserNM);
	        }
		}
	}
	
	public boolean isConnected() {
		return Session.getActiveSession().isOpened();
	}
	
	public boolean hasUserInfo() {
		return mUserID != null && mUserNM != null;
	}
	
	/**
	 * Requests only the id and name fields of "me"; on success stores them in the fields and
	 * preferences, and in every case ends with queryCurrentStatus, so the native side hears a
	 * status even when the query fails.
	 */
	public void getUserInfo() {
		Log.i("pioneers", "fb wants load user info");
		final Session session = Session.getActiveSession();
		final Bundle params = new Bundle();		
		params.putString("fields", "id,name");
		Request getUserInfo = new Request(session, "me", params, null, new Request.Callback() {			
			@Override
			public void onCompleted(Response response) {
				GraphObject graphUser = response.getGraphObject();
				
				if (graphUser != null) {
					mUserID = (String) graphUser.getProperty("id");
					mUserNM = (String) graphUser.getProperty("name");
					
					Log.i("pioneers", "fb query user id: " + mUserID + " name: " + mUserNM);
					
					SharedPreferences prefs = mActivity.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					
					editor.putString(CACHED_USER_ID, mUserID);
					editor.putString(CACHED_USER_NM, mUserNM);
					
					editor.commit();
				}
				else {
					Log.i("pioneers", "fb query failed: " + response);
				}
				
				queryCurrentStatus();
			}
		});
		getUserInfo.executeAsync();
	}
	
	/**
	 * forceState rules: while open, 1 logs in again from scratch, another nonzero value without
	 * user info fetches it, and 0, or nonzero with info, logs out. While not open, 0 does nothing
	 * and nonzero starts a read login. For example, forceState 2 with an open session and a cached
	 * name closes the session. Any exception reports the current status instead.
	 */
	public void switchLogin(final int forceState) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Session session = Session.getActiveSession();
					// A login already in progress is left alone whatever forceState asks for.
					if (session.getState() == SessionState.OPENING) {
						// Avoid second login
					}
					else if (session.isOpened()) {
						Log.i("pioneers", "fb switch session (now opened) forceState: " + forceState);
						if (forceState == 1) {
							// Clearing the token first makes the reopen a fresh login with read
							// permissions only.
							session.closeAndClearTokenInformation();
							Session.openActiveSession(mActivity, true, DEF_PERMISSIONS, mOnStatus);
						}
						else {
							if (!hasUserInfo() && forceState != 0) {
								getUserInfo();
							}
							else {
								session.closeAndClearTokenInformation();
							}
						}
					}
					else {
						if (forceState != 0) {
							if (session.isClosed()) {
								Log.i("pioneers", "fb switch session (now closed) forceState: " + forceState);
								Session.openActiveSession(mActivity, true, DEF_PERMISSIONS, mOnStatus);
							}
							else { //not closed means created
								Log.i("pioneers", "fb switch session (now created) forceState: " + forceState);			
								// A closed session is reopened through openActiveSession, while a
								// created one is opened in place with SSO and a web fallback.
								Session.OpenRequest openRequest = new Session.OpenRequest(mActivity);
				                openRequest.setPermissions(DEF_PERMISSIONS);
				                openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				                session.openForRead(openRequest);
							}
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					queryCurrentStatus();
				}
			}
		});
	}

	/**
	 * Opens a facebook.com address for the given id in whichever app handles ACTION_VIEW.
	 */
	public void openPageByIndex(String index) {
		Log.i("pioneers", "fb wants open page " + index);
		Uri pageLink = Uri.parse("https://facebook.com/" + index);
		Intent intent = new Intent(Intent.ACTION_VIEW, pageLink);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Reports through pageHasStatus with the caller's callbackID: 1 if me/likes/<index> returns at
	 * least one entry, 0 if the list is empty, -1 when not connected or the response holds no data
	 * list.
	 */
	public void queryPageStatus(String index, final int callbackID) {
		if (!isConnected()) {
			queryPageHasStatus(-1, callbackID);
			return;
		}
		
		Log.i("pioneers", "fb wants query page status " + index);
		String likeQueryCommand = "me/likes/" + index;
		
		final Request likeQuery = new Request(Session.getActiveSession(), likeQueryCommand, null, null, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphMultiResult wrap  = response.getGraphObjectAs(GraphMultiResult.class);
				GraphObjectList<GraphObject> likes = wrap != null ? wrap.getData() : null;
				
				int pageStatus;
				if (likes != null) {
					pageStatus = likes.size() > 0 ? 1 : 0;
				}
				else {
					pageStatus = -1;
				}
				
				Log.i("pioneers", "fb page status is " + pageStatus);
				queryPageHasStatus(pageStatus, callbackID);
			}
		});
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				likeQuery.executeAsync();
			}
		});
	}
	
	/**
	 * Two-stage chain: the first response fills ingameFriends, then the same callback object is
	 * reused for me/invitable_friends, and a non-null ingameFriends marks the second response. A
	 * failure at either stage only logs, so loadedFriends is not called for that attempt.
	 */
	public void loadFriends() {
		Log.i("pioneers", "fb wants load friends");
		final Session session = Session.getActiveSession();
		final Bundle params = new Bundle();		
		params.putString("fields", "id,name,gender,picture.width(64).height(64),installed");
		
		final Request getIngameFriends = new Request(session, "me/friends", params, null, new Request.Callback() {
			private GraphObjectList<GraphObject> ingameFriends = null;
			private GraphObjectList<GraphObject> invitableFriends = null;
			
			@Override
			public void onCompleted(Response response) {
				GraphMultiResult wrap  = response.getGraphObjectAs(GraphMultiResult.class);
				GraphObjectList<GraphObject> friends = wrap != null ? wrap.getData() : null;
				
				if (friends != null) {
					if (ingameFriends == null) {
						ingameFriends = friends;
						Log.i("pioneers", "fb load ingame friends done: " + ingameFriends.size());
					
						// Passing this reuses the callback, whose ingameFriends is now set, so its
						// next response takes the else branch and merges both lists.
						final Request getInvitableFriends = new Request(session, "me/invitable_friends", params, null, this);
						
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getInvitableFriends.executeAsync();
							}
						});
					}
					else {
						invitableFriends = friends;
						Log.i("pioneers", "fb load invitable friends done: " + invitableFriends.size());
						queryLoadedFriends(ingameFriends, invitableFriends);
					}
				}
				else {
					Log.i("pioneers", "fb load friends failed: " + response);
				}
			}
		});
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getIngameFriends.executeAsync();
			}
		});
	}
	
	/**
	 * Blocking HTTP fetch that follows redirects, so it must run off the UI thread, where Android
	 * rejects network calls. Returns null on any exception or undecodable data, and the connection
	 * is always disconnected in finally.
	 */
	public Bitmap loadPicture(String url) {
    	Bitmap fbIcon = null;
    	HttpURLConnection 	connection = null;
		try {
			URL	fbLink = new URL(url);
	    	connection = (HttpURLConnection) fbLink.openConnection();
	    	connection.setDoInput(true);
	    	connection.setInstanceFollowRedirects(true);
	    	connection.connect();
	    	InputStream input = connection.getInputStream();
	    	fbIcon = BitmapFactory.decodeStream(input);
	    	input.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (connection != null) connection.disconnect();
		}
		return fbIcon;
	}	
	
	public Bitmap loadPicture(String user, int w, int h) {
		return loadPicture("https://graph.facebook.com/" + user + "/picture?width=" + w + "&height=" + h);
	}
	
	/**
	 * The AsyncTask is created and started on the UI thread; the download runs in the background
	 * and the bitmap, which may be null, is passed to loadedPicture with the user id so the native
	 * side can match it.
	 */
	public void loadPictureAsync(final String user, final int w, final int h) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AsyncTask<Void, Void, Bitmap> loader = new AsyncTask<Void, Void, Bitmap>() {
					@Override
					public Bitmap doInBackground(Void... unused) {
						return loadPicture(user, w, h);
					}
					
					@Override
					protected void onPostExecute(Bitmap result) {
						loadedPicture(user, result);
					}
				};
				
				loader.execute();
			}
		});
	}
	
	/**
	 * Accepts two shapes of the "picture" property: a JSON object whose data holds url and
	 * is_silhouette, or a plain URL string. Silhouette pictures, parse errors, a missing property
	 * or any other type all give null.
	 */
	public String getPictureURL(GraphObject obj) {
		String url = null;
		Object pic = obj.getProperty("picture");
		
		if (pic instanceof JSONObject) {
			try {
				JSONObject picture = ((JSONObject) pic).getJSONObject("data");
				
				boolean is_silhouette = picture.getBoolean("is_silhouette");
				if (!is_silhouette) {
					url = picture.getString("url");
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (pic instanceof String)  {
			url = (String) pic;
		}
		return url;
	}
	
	/**
	 * user and text are optional. The result goes to invitesResult: 1 when the returned "request"
	 * id is non-blank, 0 when it is blank or the dialog is cancelled, and -1 for any other error.
	 */
	public void inviteFriends(final String user, final String text) {
		Log.i("pioneers", "fb want invite friends");		
		final WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(mActivity, Session.getActiveSession());
		if (text != null) {
			builder.setMessage(text);
		}
		if (user != null) {
			builder.setTo(user);
		}
		builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
	        public void onComplete(Bundle values, FacebookException error) {
	            if (error == null) {
	                String postID = values.getString("request");
	                if (postID != null && postID.trim().length() != 0) {
	                	queryInvitesResult(1);
	                }
	                else {
	                	queryInvitesResult(0);
	                }
	            }
	            else {
	            	Log.i("pioneers", "fb invite error: " + error.toString());
	            	if (error instanceof FacebookOperationCanceledException) {
	            		queryInvitesResult(0);
	            	}
	            	else {
		            	queryInvitesResult(-1);
	            	}
	            }
	        }
		});
		
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {			
				builder.build().show();
			}
		});
	}
	
	/**
	 * appLink is always null here, so only the name, description and image link are shared.
	 */
	public void postMessage(String name, String desc, String icon) {
		mPendingMessage = new Message(name, desc, null, icon);
		handlePendingMessage(true);
	}
	
	public void postPicture(Bitmap bitmap) {
		Log.i("pioneers", "fb want publish picture " + bitmap.getWidth() + "x" + bitmap.getHeight());
		mPendingMessage = new Message(bitmap);
		handlePendingMessage(true);
	}
	
	/**
	 * Turns ABGR-ordered ints into ARGB in place, changing the caller's array; masking before each
	 * shift keeps alpha from leaking into red. Example: 0xFF0000FF becomes 0xFFFF0000. The array
	 * must hold at least size_w * size_h entries.
	 */
	public void postPicture(int[] pixels, int size_w, int size_h) {
		// Swap red and blue channels, keep alpha and green
		for (int i = 0; i < pixels.length; ++i) {
			int r = ((pixels[i] & 0x00FF0000) >> 16);
			int b = ((pixels[i] & 0x000000FF) << 16);
			pixels[i] = (pixels[i] & 0xFF00FF00) | r | b;
		}
		Bitmap bitmap = Bitmap.createBitmap(pixels, size_w, size_h, Bitmap.Config.ARGB_8888);
		postPicture(bitmap);
	}
	
	public void onStart() {
		
	}
	
	/**
	 * The helper needs these forwarded from the activity's matching callbacks; onStart and onStop
	 * forward nothing.
	 */
	public void onResume() {
        mFacebook.onResume();
	}
	
	public void onPause() {
        mFacebook.onPause();
	}
	
	public void onStop() {
		
	}
	
	public void onDestroy() {
		mFacebook.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
        mFacebook.onSaveInstanceState(outState);
	}
	
	/**
	 * Native share dialog results arrive through the activity result, and IntDialogCallbackWrapper
	 * turns them into publishResult codes.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		mFacebook.onActivityResult(requestCode, resultCode, data, new IntDialogCallbackWrapper());
	}
	
    /**
     * Reported as connected only when the session is open and both id and name are known.
     */
    public void queryCurrentStatus() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				statusChanged(isConnected() && hasUserInfo());
			}
		});
    }
    
	/**
	 * Flattens in-game friends first, then invitable friends, into one Object array of
	 * GraphObjects; a null list counts as empty.
	 */
	public void queryLoadedFriends(GraphObjectList<GraphObject> ingameFriends, GraphObjectList<GraphObject> invitableFriends) {
		int size = 0;
		size += (ingameFriends != null)    	? ingameFriends.size()    : 0;
		size += (invitableFriends != null)	? invitableFriends.size() : 0;
		int next = 0;
		
		Object[] data = new Object[size];
		if (ingameFriends != null) {
			for (GraphObject user : ingameFriends) {
				data[next++] = user;
			}
		}
		if (invitableFriends != null) {
			for (GraphObject user : invitableFriends) {
				data[next++] = user;
			}
		}
		
		loadedFriends(data);
	}
	
	/**
	 * This and the next two helpers post their native callback onto the UI thread.
	 */
	private void queryInvitesResult(final int result) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				invitesResult(result);
			}
		});
	}
	
	private void queryPublishResult(final int result) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				publishResult(result);
			}
		});
	}
	
	private void queryPageHasStatus(final int result, final int providedCB) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pageHasStatus(result, providedCB);
			}
		});
	}
	
	/**
	 * Only open and closed states act; opening or created states are ignored. Open fetches the
	 * user info if missing, otherwise reports status; closed forgets the user and reports false. A
	 * pending post is then handled with openSession false, so it is published if permission is now
	 * granted, otherwise dropped with result 0, as when the user declines publish permission.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		Log.i("pioneers", "fb session state chaged to " + state);
		
		if (state.isOpened() || state.isClosed()) {
			if (state.isOpened()) {
				if (!hasUserInfo()) {
					getUserInfo();
				}
				else {
					queryCurrentStatus();
				}
			}
			if (state.isClosed()) {
				mUserNM = null;
				mUserID = null;
				queryCurrentStatus();
			}
			
			if (mPendingMessage != null) {
				handlePendingMessage(false);
			}
		}
	}
	

	/**
	 * Returns false for a missing or unopened session, so a permissions request or login comes
	 * first.
	 */
	private boolean hasPublishPermission() {
	    Session session = Session.getActiveSession();
	    return session != null && session.isOpened() && session.getPermissions().contains("publish_actions");
	}
	
	private void onDialogSuccess() {
		Log.i("pioneers", "fb dialog success");
		queryPublishResult(1);
	}
	
	private void onDialogCancelled() {
		Log.i("pioneers", "fb dialog cancel");
		queryPublishResult(0);
	}
	
	private void onDialogError(Exception error) {
       if (error == null) {
           Log.i("pioneers", "fb dialog undefined error");
       }
       else {
           Log.i("pioneers", "fb dialog error: " + error.toString());
       }
       queryPublishResult(-1);
	}
	
	/**
	 * openSession is true from the post methods, which may request publish permission or open a
	 * publish session, and false from state changes, which never start a login. Example: an open
	 * session without publish_actions and openSession true asks for ALL_PERMISSIONS, and the post
	 * waits until the resulting state change calls back here with false.
	 */
	private void handlePendingMessage(boolean openSession) {
	    Session session = Session.getActiveSession();
	    if (session.isOpened()) {
	    	if (hasPublishPermission()) {  	 		 		
	    		publishMessage(mPendingMessage);
	    		mPendingMessage = null;
		    }
	    	else if (openSession) {
	    		// Ask for publish permissions
	            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(mActivity, ALL_PERMISSIONS);
	            newPermissionsRequest.setCallback(mOnStatus);
	            newPermissionsRequest.setRequestCode(-1);
	            newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
	            session.requestNewPublishPermissions(newPermissionsRequest);
	    	}
	    }
	    else if (openSession) {
	    	// A login already running is not restarted; the post stays pending for its outcome.
	    	if (session.getState() != SessionState.OPENING) {
	            if (session.isClosed()) {             	
	            	// The SDK does not reopen a closed session, so a new active Session replaces
	            	// it before opening for publish.
	            	session = new Session(mActivity);
	            	Session.setActiveSession(session);
	            }
	            
	            Session.OpenRequest openRequest = new Session.OpenRequest(mActivity);
	            openRequest.setCallback(mOnStatus);
	            openRequest.setPermissions(ALL_PERMISSIONS);
	            openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
	            try {
		            session.openForPublish(openRequest);
	            }
	            catch (Exception e) {
					e.printStackTrace();
	            }
	    	}
	    }

	    // Without a login of its own to wait on, a post still pending here can't proceed, so it is
	    // dropped and reported as 0.
	    if (!openSession && mPendingMessage != null) {
			mPendingMessage = null;
			queryPublishResult(0);
	    }
	}
	
	/**
	 * Bitmaps are uploaded directly as a photo request; link posts use the native share dialog
	 * when the installed app supports it, otherwise the web feed dialog. All routes end in
	 * publishResult through the onDialog methods.
	 */
	private void publishMessage(Message message) {
		if (message.isPicture()) {
			final Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), message.picture, new Request.Callback() {
    			@Override
    			public void onCompleted(Response response) {
    				
    				if (response.getError() == null) {
                    	onDialogSuccess();
                    }
    				else {
                    	onDialogError(response.getError().getException());
                    }
                }
    		});
    		
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					request.executeAsync();
				}
			});
		}
		else {
			if (FacebookDialog.canPresentShareDialog(mActivity.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
				publishUsingShareDialog(message);
			}
			else {
				publishUsingWebDialog(message);
			}
		}
	}
	
	private void publishUsingShareDialog(Message message) {
		FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(mActivity);

		builder.setName(message.name);
		builder.setDescription(message.desc);
		if (message.appLink != null) {
			builder.setLink(message.appLink);
		}
		if (message.imgLink != null) {
			builder.setPicture(message.imgLink);
		}
		
		// Tracking the pending call lets the helper match the later activity result to this dialog
		// and hand it to IntDialogCallbackWrapper.
		mFacebook.trackPendingDialogCall(builder.build().present());
	}
	
	private void publishUsingWebDialog(Message message) {
		WebDialog.FeedDialogBuilder builder = new WebDialog.FeedDialogBuilder(mActivity, Session.getActiveSession());
		builder.setName(message.name);
		builder.setDescription(message.desc);
		if (message.appLink != null) {
			builder.setLink(message.appLink);
		}
		if (message.imgLink != null) {
			builder.setPicture(message.imgLink);
		}
		builder.setOnCompleteListener(new WebDialogCallbackWrapper());
		builder.build().show();
	}
	
	/**
	 * Maps the feed dialog outcome: a non-blank post_id gives 1, a blank id or a cancel exception
	 * gives 0, and any other error gives -1.
	 */
	private class WebDialogCallbackWrapper implements WebDialog.OnCompleteListener {
		@Override
		public void onComplete(Bundle values, FacebookException error) {
			if (error == null) {
				String postID = values.getString("post_id");
                if (postID != null && postID.trim().length() != 0) {
                	onDialogSuccess();
                }
                else {
                	onDialogCancelled();
                }
			}
			else if (error instanceof FacebookOperationCanceledException) {
				onDialogCancelled();
			}
			else {
				onDialogError(error);
			}
		}
	}
	
	/**
	 * A completed native dialog without a non-blank post id counts as a cancel, giving 0 rather
	 * than 1.
	 */
	private class IntDialogCallbackWrapper implements FacebookDialog.Callback {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			onDialogError(error);
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			String postID = data != null ? FacebookDialog.getNativeDialogPostId(data) : null;
			if (data != null && postID != null && postID.trim().length() != 0) {
				onDialogSuccess();
			}
			else {
				onDialogCancelled();
			}		
		}
	}
	
	/**
	 * Implemented on the native side; result codes use 1 for success, 0 for cancel or none, and -1
	 * for error, and initLifecycle runs first in the constructor.
	 */
	private native static void statusChanged(boolean connected);
	private native static void publishResult(int result);
	private native static void invitesResult(int result);
	private native static void pageHasStatus(int result, int callbackID);
	private native static void loadedFriends(Object[] friends);
	private native static void loadedPicture(String user, Bitmap picture);
	
	private native static void initLifecycle();
}
