/*
 * Checks MainEntity's work outside billing and downloads: the engine start sequence, lifecycle
 * calls reaching the engine, the agents and analytics, the order in which the device id is chosen,
 * stored flags, and the links it opens.
 */
package com.garbevel.pioneers.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class MainEntityTest extends GameCase {

	@Test
	public void startsEngineWithExpansionFile() throws Exception {
		launch();
		List<String> log = engine();
		// initSystem must be the first line the engine receives.
		assertTrue(log.get(0), log.get(0).startsWith("MainEntity.initSystem "));
		assertTrue(log.contains("MainEntity.initAssets " + game.getAssets() + " %EXT_OBB%/" + OBB_NAME));
		String folders = "MainEntity.initFolder " + game.getFilesDir() + " " + game.getExternalFilesDir(null) + " ";
		// The folder line carries the internal and external files folders and ends with the game's
		// obb folder.
		assertTrue(log.toString(), log.stream().anyMatch(line -> line.startsWith(folders) && line.endsWith("obb/com.garbevel.pioneers.full")));
		assertTrue(shadowOf(game).getContentView() instanceof MainWindow);
		assertNotNull(game.mSocialGP);
		assertNotNull(game.mSocialFB);
		assertNotNull(game.mMarket);
		assertNotNull(game.mAnalytics);
	}

	@Test
	public void lifecycleReachesEngineAgentsAndAnalytics() throws Exception {
		launch();
		assertTrue(engine().contains("MainEntity.nativeSetActive true"));
		assertTrue(MainEntity.isActivityRunning());
		controller.windowFocusChanged(true);
		assertTrue(engine().contains("MainEntity.nativeGainFocus true"));

		// Keyboard shown and an ongoing notification posted, so the test can see stop hide the
		// keyboard and destroy remove the notification.
		game.mWindow.showKeyboard(true);
		game.mScheduler.commitOngoingNotification(game.mScheduler.buildOngoingNotification("loading"), "dl", null, -1);
		Bundle saved = new Bundle();
		controller.pause().saveInstanceState(saved).stop();
		assertTrue(engine().contains("MainEntity.nativeSetActive false"));
		assertFalse(MainEntity.isActivityRunning());
		// Stopping also sends this key event to the engine.
		assertTrue(engine().contains("MainWindow.nativeKeyEvent 27 0"));
		InputMethodManager input = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertFalse(shadowOf(input).isSoftInputVisible());
		// The saved state carries the resolving_error key.
		assertTrue(saved.containsKey("resolving_error"));

		// The result for request 5002 reaches the engine as SocialAgentGP.invitesResult 0, and
		// analytics logs it as well.
		game.onActivityResult(5002, 0, null);
		controller.destroy();
		NotificationManager notes = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notes).size());
		assertTrue(engine().contains("SocialAgentGP.invitesResult 0"));
		String analytics = ShadowLog.getLogsForTag(Properties.LOG_TAG).toString();
		for (String event : new String[] { "start", "resume", "pause", "stop", "destroy", "activity result 5002 0" }) {
			assertTrue(event, analytics.contains("analytics " + event));
		}
	}

	@Test
	public void deviceIdComesFromStoreThenAdvertisingIdThenNewUuid() throws Exception {
		launch();
		SharedPreferences prefs = game.getSharedPreferences("user_preferences", 0);
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "ad-id");
		// With no stored id, ANDROID_ID is used behind the -g_ prefix and is not saved.
		assertEquals("-g_ad-id", game.getDeviceID());
		assertFalse(prefs.contains("PREF_UNIQUE_ID"));

		forgetDeviceId();
		prefs.edit().putString("PREF_UNIQUE_ID", "kept").commit();
		// A stored id wins over ANDROID_ID.
		assertEquals("-g_kept", game.getDeviceID());

		forgetDeviceId();
		prefs.edit().clear().commit();
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		// With neither, a new id is made, saved and reported to the backup manager; 39 characters
		// minus the 3 of -g_ leaves 36, the length of a UUID string.
		String id = game.getDeviceID();
		assertEquals("-g_" + prefs.getString("PREF_UNIQUE_ID", null), id);
		assertEquals(36, id.length() - 3);
		assertTrue(shadowOf(game.mBackup).isDataChanged());
	}

	@Test
	public void flagsAreKeptInPreferences() throws Exception {
		launch();
		// Unset flags read as 0; a set flag is stored as an int under its own name in
		// user_preferences.
		assertEquals(0, game.getMutableFlag("tutorial"));
		game.setMutableFlag("tutorial", 3);
		assertEquals(3, game.getMutableFlag("tutorial"));
		assertEquals(3, game.getSharedPreferences("user_preferences", 0).getInt("tutorial", 0));
	}

	@Test
	public void linksOpenAsViewIntentsAndCloseFinishes() throws Exception {
		launch();
		game.openDevInStore();
		game.openAppInStore();
		game.openExternLink("https://example.com/news");
		// The expected links run opposite to the call order, each one opened as an ACTION_VIEW
		// intent with the link as its data.
		for (String link : new String[] { "https://example.com/news", "market://details?id=com.garbevel.pioneers.full", "market://search?q=pub:Example Games" }) {
			Intent view = shadowOf(game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(link, view.getDataString());
		}
		// closeApplication finishes the activity.
		game.closeApplication();
		assertTrue(game.isFinishing());
	}
}
