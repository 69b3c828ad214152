/*
 * Bridges Google Play Games and Google+ to native game code: it owns one GoogleApiClient, follows
 * the Activity's lifecycle through the on* methods, and reports sign-in state, friend lists,
 * profile pictures and share results back through the static native callbacks. A sign-in the user
 * asked for sets mForceConnect, so only that failure opens the account resolution screen. The
 * result comes back through onActivityResult, and mResolveError keeps a second resolution from
 * starting while one is open. Status reaches native code on the UI thread through
 * queryCurrentStatus.
 */
package com.garbevel.pioneers.full;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.internal.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SocialAgentGP implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request codes that onActivityResult uses to tell the sign-in, share and Games screens apart.
	 */
	private static final int RC_INTENT_SIGN_IN = 5001;
	private static final int RC_INTENT_INVITES = 5002;
	private static final int RC_SHOW_ACHIEVEMENTS = 5003;
	private static final int RC_SHOW_LEADERBOARDS = 5004;
	private static final String STATE_RESOLVING_ERROR = "resolving_error";

	private GoogleApiClient mGoogleApiClient;
	
	private Activity mActivity;

	private String mAppID;
	private String mUserID;
	private String mUserNM;
	
	/**
	 * True while a sign-in resolution screen is open; saved across Activity recreation so a
	 * recreated agent does not start a second one.
	 */
	private boolean mResolveError;
	/**
	 * Set only by user-initiated sign-ins; onConnectionFailed shows a resolution only when this is
	 * set, then clears it.
	 */
	private boolean mForceConnect;

	/**
	 * Implemented in the native library; the native side receives every event through these.
	 */
	private static native void initLifecycle();
	private static native void statusChanged(boolean success);
	private static native void loadedFriends(Object[] players);
	private static native void loadedPicture(String user, Bitmap picture);
	private static native void publishResult(int result);
	private static native void invitesResult(int result);

	// -------------------------------------------------------------------------

	public SocialAgentGP(Activity activity, Bundle savedInstanceState) {
		// Starts from the Facebook app id, which is replaced by the games APP_ID entry whenever
		// the manifest has a metadata bundle.
		mAppID = Utility.getMetadataApplicationId(activity);
		try {
			ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				mAppID = ai.metaData.getString("com.google.android.gms.games.APP_ID");
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			
		}
        Log.d("pioneers", "gp create lifecycle for app_id " + mAppID);
        initLifecycle();
		
		mActivity = activity;

		// create Google API client
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE)
				.build();
		
		// Restores the in-progress flag so onConnectionFailed does not launch a second resolution
		// after recreation.
		mResolveError = savedInstanceState != null && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
		mForceConnect = false;
	}

	// -------------------------------------------------------------------------

	public boolean isConnected() {
		return mGoogleApiClient.isConnected();
	}

	/**
	 * Signed-in status needs both fields, which only onConnected fills.
	 */
	public boolean hasUserInfo() {
		return mUserID != null && mUserNM != null;
	}
	
	/**
	 * forceState 1 on a connected client clears the account and reconnects, so the account chooser
	 * can appear. Any other value signs out and reports the new status. On a disconnected client
	 * any nonzero value starts a forced connect. Calls made while a connect is in progress are
	 * ignored.
	 */
	public void switchLogin(final int forceState) {
		if (!mGoogleApiClient.isConnecting()) {
			if (mGoogleApiClient.isConnected()) {
				mUserNM = null;
				mUserID = null;

				if (forceState == 1) {
					
					mForceConnect = true;
					Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
					mGoogleApiClient.reconnect();
					
				} else {

					Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
					mGoogleApiClient.disconnect();
					queryCurrentStatus();
					
				}
			}
			else if (forceState != 0) {
				mForceConnect = true;
				mGoogleApiClient.connect();
			}
		}
	}

	public void loadFriends() {
		Log.i("pioneers", "gp wants load friends");
		// Runs asynchronously; native code always gets exactly one loadedFriends call, with null
		// on any failure.
		Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
			@Override
			public void onResult(People.LoadPeopleResult peopleData) {
				int status = peopleData.getStatus().getStatusCode();
				if (status == CommonStatusCodes.SUCCESS) {
					PersonBuffer personBuffer = peopleData.getPersonBuffer();
					int personCount = personBuffer.getCount();
					
					Log.i("pioneers", "gp load friends done: " + personCount);
					
					// Copies the buffered people into a plain array before the buffer is closed
					// below.
					Person[] friends = new Person[personCount];
					for (int i = 0; i < personCount; i++) {
						friends[i] = personBuffer.get(i);
					}
					
					queryLoadedFriends(friends);
					
					personBuffer.close();
				}
				else {
					queryLoadedFriends(null);

					if (status == CommonStatusCodes.SIGN_IN_REQUIRED) {
						Log.i("pioneers", "gp load friends requires relogin");
						// A reconnect without mForceConnect, so if it fails no resolution screen
						// is shown.
						mGoogleApiClient.disconnect();
						mGoogleApiClient.connect();
					}
					else{
						Log.e("pioneers", "gp load friends failed with status: " + peopleData.getStatus());
					}
				}
				peopleData.release();
			}
		});
	}

	/**
	 * Blocks on await() and opens a network connection, so it must run off the UI thread, as
	 * loadPictureAsync does. Any exception is printed and yields null.
	 */
	public Bitmap loadPicture(String user, int w, int h) {
		String iconURL = null;
		Bitmap gpIcon = null;
		try {
			People.LoadPeopleResult personData = Plus.PeopleApi.load(mGoogleApiClient, user).await();
			int status = personData.getStatus().getStatusCode();
			if (status == CommonStatusCodes.SUCCESS) {
				PersonBuffer personBuffer = personData.getPersonBuffer();
				int personCount = personBuffer.getCount();
				if (personCount > 0) {
					Person p = personBuffer.get(0);
					if (p.hasImage()) {
						iconURL = p.getImage().getUrl();
						// Drops any size query so the width can be requested:
						// ".../photo.jpg?sz=50" with w 128 becomes ".../photo.jpg?sz=128".
						int sizeSuffix = iconURL.indexOf("?sz=");
						if (sizeSuffix != -1)
							iconURL = iconURL.substring(0, sizeSuffix);
					}
				}
				personBuffer.close();
			}
			personData.release();
			if (iconURL != null) {
				URL gpLink = new URL(iconURL + "?sz=" + w);
				InputStream input = gpLink.openConnection().getInputStream();
				gpIcon = BitmapFactory.decodeStream(input);
				input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gpIcon;
	}
	
	public void loadPictureAsync(final String user, final int w, final int h) {
		// The AsyncTask is created and executed on the UI thread, so onPostExecute also runs there
		// and hands the bitmap, or null, to native code.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AsyncTask<Void, Void, Bitmap> loader = new AsyncTask<Void, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Void... arg0) {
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
	
	public void inviteFriends(String user, String message) {
		// Recipients arrive as one comma-separated id string; each id becomes a share recipient
		// labelled "friend".
		String[] user_ids = user.split(",");
		List<Person> users = new ArrayList<Person>(user_ids.length);
		for(String s : user_ids)
		{
			users.add(PlusShare.createPerson(s, "friend"));
		}
		
		Log.i("pioneers", "gp want invite friends " + user_ids.length);
		
		// The app's Play Store page serves as the call-to-action link, the content link and the
		// deep-link id.
		String callToActionUrl = "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
		String callToActionUid = callToActionUrl;
		
		PlusShare.Builder builder = new PlusShare.Builder(mActivity);
		builder.addCallToAction("PLAY", Uri.parse(callToActionUrl), callToActionUid);
		builder.setContentUrl(Uri.parse(callToActionUrl));
		builder.setContentDeepLinkId(callToActionUid, null, null, null);
		builder.setRecipients(Plus.PeopleApi.getCurrentPerson(mGoogleApiClient), users);
		builder.setText(message);
		
		mActivity.startActivityForResult(builder.getIntent(), RC_INTENT_INVITES);
	}
	
	public void queryCurrentStatus () {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reports true only when the client is connected and onConnected found the current
				// person.
				statusChanged(isConnected() && hasUserInfo());
			}
		});
	}
	
	public void queryLoadedFriends (Object[] players) {
		loadedFriends(players);
	}
	
	// -------------------------------------------------------------------------

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i("pioneers", "gp service connected");
		Person player = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		if (player != null) {
			mUserID = player.getId();
			mUserNM = player.getDisplayName();
			Log.i("pioneers", "gp user loaded: " + mUserID + " name: " + mUserNM);
		}
		else {
			Log.i("pioneers", "gp missing user info");
		}
		
		queryCurrentStatus();
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.i("pioneers", "gp service suspended");
		mUserNM = null;
		mUserID = null;
		queryCurrentStatus();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectResult) {
		Log.i("pioneers", "gp service connection failed: " + connectResult.toString());
		
		// Acts only on a failure of a user-requested connect, and only when no resolution is
		// already open. Other failures, such as the connect from onStart, are only logged.
		if (!mResolveError && mForceConnect) {	
			mForceConnect = false;
			if (connectResult.hasResolution()) {
				try {
					mResolveError = true;
					connectResult.startResolutionForResult(mActivity, RC_INTENT_SIGN_IN);
				} catch (Exception e) {
					Log.i("pioneers", "gp resolution exception: " + e.toString());
					mResolveError = false;
					// Only a failed intent send leads to a plain retry; other errors just clear
					// the flag.
					if (e instanceof IntentSender.SendIntentException) {
						mGoogleApiClient.connect();
					}
				}
			 } else {
				 Log.i("pioneers", "gp no resolution result");
				 queryCurrentStatus();
			 }
		}
	}

	// -------------------------------------------------------------------------

	public void showLeaderboard(String name) {
		if (isConnected()) {
			Log.i("pioneers", "gp show leaderbord: " + name);
			mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, name), RC_SHOW_LEADERBOARDS);
		} else {
			// When not connected, this starts a forced sign-in instead; the screen is not opened
			// after sign-in.
			switchLogin(1);
		}
	}

	public void showAchievement() {
		if (isConnected()) {
			Log.i("pioneers", "gp show achievements");
			mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_SHOW_ACHIEVEMENTS);
		} else {
			switchLogin(1);
		}
	}

	public void postLeaderboard(String name, long value) {
		if (isConnected()) {
			Games.Leaderboards.submitScore(mGoogleApiClient, name, value);
		}
	}

	public void postAchievement(String name, int current, int max) {
		// Clamps progress: current 7 with max 5 sends 5 steps. Zero or negative progress is
		// ignored, and max 1 or less unlocks the achievement directly.
		if (current > max) { current = max; }
		if (current > 0 && isConnected()) {
			if (max > 1)
				Games.Achievements.setSteps(mGoogleApiClient, name, current);
			else
				Games.Achievements.unlock(mGoogleApiClient, name);
		}
	}

	// -------------------------------------------------------------------------

	public void onStart() {
		// Connects quietly on each start; mForceConnect stays as it is, so a failure here shows no
		// sign-in screen.
		mGoogleApiClient.connect();
	}

	public void onResume() {}
	public void onPause() {}

	public void onStop() {
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	public void onDestroy() {}
	
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(STATE_RESOLVING_ERROR, mResolveError);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == RC_INTENT_SIGN_IN) {
			// Any answer from the resolution screen ends it; success connects only if the client
			// is idle, and a cancel reports the signed-out status.
			mResolveError = false;

			Log.i("pioneers", "gp connect result code: " + resultCode);
			
			if (resultCode == Activity.RESULT_OK) {

				if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
					mGoogleApiClient.connect();
				}

			} else {
				queryCurrentStatus();
			}
		}
		
        if (requestCode == RC_INTENT_INVITES) {
        	// Reported as 0 whatever the share screen returned.
        	invitesResult(0);
        }
        
        if (requestCode == RC_SHOW_ACHIEVEMENTS || requestCode == RC_SHOW_LEADERBOARDS) {
        	// Signing out inside the Games screens returns this code; the account is cleared and
        	// the client reconnected.
        	if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
	        	Log.i("pioneers", "gp reconnect required");
	        	Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				mGoogleApiClient.reconnect();
        	}
        }
	}

}
