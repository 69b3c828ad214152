/*
 * Exercises SocialAgentFB against FacebookStandIn: the login and its cache in shared preferences,
 * the restored login on a later start, pages and their like status, friends, pictures, invites and
 * publishing. Each outcome is read as a SocialAgentFB engine line through expect. Most calls are
 * made once while logged out and once while logged in, to show both answers.
 */
package com.garbevel.pioneers.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.facebook.FacebookStandIn;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class SocialAgentFBTest extends GameCase {
	SocialAgentFB fb;

	/** After too: the active session is static and would outlive this class. */
	@Before
	@After
	public void resetFacebook() {
		FacebookStandIn.reset();
	}

	private void start() throws Exception {
		launch();
		fb = game.mSocialFB;
	}

	private void login() throws Exception {
		FacebookStandIn.setUser("7", "Ann");
		fb.switchLogin(2);
		expect("statusChanged true");
	}

	/** Waits for the engine line, then forgets the log so the next expect sees only new lines. */
	private static void expect(String line) throws Exception {
		awaitEngine("SocialAgentFB." + line);
		ShadowLog.clear();
	}

	@Test
	public void loginCachesUserReadBackOnTokenLoadedStart() throws Exception {
		start();
		login();
		SharedPreferences prefs = game.getSharedPreferences("user_preferences", 0);
		// A login stores the user's id and name under fb_userid and fb_usernm in the
		// user_preferences file.
		assertEquals("7", prefs.getString("fb_userid", null));
		assertEquals("Ann", prefs.getString("fb_usernm", null));

		controller.pause().stop().destroy();
		// Clearing the static active session makes the next start open its session anew rather
		// than reuse the old one.
		Session.setActiveSession(null);
		FacebookStandIn.setUser("7", "Bob");
		start();
		expect("statusChanged true");
		assertEquals("Ann", prefs.getString("fb_usernm", null));

		fb.switchLogin(0);
		expect("statusChanged false");
		FacebookStandIn.setUser(null, null);
		fb.switchLogin(1);
		expect("statusChanged false");
	}

	@Test
	public void pageOpensAndReportsLikeStatus() throws Exception {
		FacebookStandIn.setLikedPages("42");
		start();
		fb.openPageByIndex("42");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://facebook.com/42", view.getDataString());
		fb.queryPageStatus("42", 1);
		// The second number echoes the request argument. The first is -1 while logged out, 1 for
		// the liked page 42 and 0 for the unliked page 43.
		expect("pageHasStatus -1 1");
		login();
		fb.queryPageStatus("42", 2);
		expect("pageHasStatus 1 2");
		fb.queryPageStatus("43", 3);
		expect("pageHasStatus 0 3");
	}

	@Test
	public void friendsAreInGameThenInvitable() throws Exception {
		FacebookStandIn.setFriends(new JSONObject().put("id", "1"));
		FacebookStandIn.setInvitableFriends(new JSONObject().put("id", "2"), new JSONObject().put("id", "3"));
		start();
		fb.loadFriends();
		idle();
		// idle runs pending work first, so the missing line means a logged-out loadFriends reports
		// nothing at all.
		assertFalse(engine().toString().contains("loadedFriends"));
		login();
		fb.loadFriends();
		// The count of 3 is the one in-game friend plus the two invitable ones.
		expect("loadedFriends 3");
	}

	@Test
	public void picturesComeFromUrlOrUser() throws Exception {
		start();
		JSONObject data = new JSONObject().put("url", "http://127.0.0.1/a.png").put("is_silhouette", false);
		GraphObject friend = new GraphObject(new JSONObject().put("picture", new JSONObject().put("data", data)));
		assertEquals("http://127.0.0.1/a.png", fb.getPictureURL(friend));
		data.put("is_silhouette", true);
		// A silhouette picture gives no URL.
		assertNull(fb.getPictureURL(friend));

		Bitmap square = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		square.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		// Port 0 lets the system pick a free loopback port, so loadPicture makes a real download
		// of a 4 by 3 PNG, and the checked sizes show that it was decoded.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/a.png", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
		try {
			Bitmap picture = fb.loadPicture("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png");
			assertEquals(4, picture.getWidth());
			assertEquals(3, picture.getHeight());
		}
		finally {
			// Stopping the server in finally keeps a failed assertion from leaving it running.
			server.stop(0);
		}
		fb.loadPictureAsync("7", 64, 64);
		// The asynchronous load for id 7, made while logged out, ends in a null picture.
		expect("loadedPicture 7 null");
	}

	@Test
	public void invitesReportSentCancelledOrError() throws Exception {
		start();
		fb.inviteFriends("5", "join");
		expect("invitesResult -1");
		login();
		fb.inviteFriends("5", "join");
		expect("invitesResult 1");
		FacebookStandIn.setDialogsCancelled(true);
		fb.inviteFriends(null, null);
		expect("invitesResult 0");
	}

	@Test
	public void publishAsksPermissionThenPostsThroughDialogsOrUpload() throws Exception {
		start();
		fb.postMessage("won", "level 3", null);
		expect("publishResult 0");
		login();
		fb.postMessage("won", "level 3", null);
		expect("publishResult 1");
		// Once logged in, posting gains publish_actions and succeeds without starting any
		// activity.
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		assertNull(shadowOf(game).getNextStartedActivityForResult());

		int[] pixels = { 0x11223344 };
		fb.postPicture(pixels, 1, 1);
		expect("publishResult 1");
		// postPicture rewrites the pixels in place and swaps the lowest byte with the third:
		// 0x11223344 becomes 0x11443322, with 0x11 and 0x33 kept.
		assertEquals(0x11443322, pixels[0]);

		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		// With a package named com.facebook.katana installed, postMessage starts an activity for
		// result aimed at that package, and its result decides the outcome.
		shadowOf(game.getPackageManager()).installPackage(facebookApp);
		ShadowActivity activity = shadowOf(game);
		fb.postMessage("won", "level 3", null);
		Intent share = activity.getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.katana", share.getPackage());
		activity.receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
		expect("publishResult 1");
		fb.postMessage("won", "level 3", null);
		share = activity.getNextStartedActivityForResult().intent;
		activity.receiveResult(share, Activity.RESULT_CANCELED, new Intent().putExtra("error", "denied"));
		// A cancelled result with an error reports -1, while an OK result with a post_id reports
		// 1.
		expect("publishResult -1");
	}
}
