/*
 * Exercises SocialAgentGP against PlayServicesStandIn: silent sign-in on start, the sign-in screen
 * only on request, friends and reconnection after a stop, pictures at a requested size, invites,
 * and leaderboard and achievement posts. calls reads the agent's engine lines, while started and
 * answer act out the screens it opens for result. The request codes are 5001 for sign-in, 5002 for
 * invites, 5003 for achievements and 5004 for leaderboards.
 */
package com.garbevel.pioneers.full;

import static java.util.Arrays.asList;
import static java.util.Collections.singleton;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.common.PlayServicesStandIn;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class SocialAgentGPTest extends GameCase {
	static final Person PLAYER = new Person("p1", "Ann", null);
	SocialAgentGP gp;

	@Before
	public void resetStandIn() {
		PlayServicesStandIn.reset();
	}

	private void start(Person player) throws Exception {
		PlayServicesStandIn.setPlayer(player);
		gp = launch().mSocialGP;
	}

	/** Agent's engine calls since the last look. */
	private static List<String> calls() {
		List<String> lines = new Vector<String>();
		for (String line : engine()) {
			// substring(14) drops the 14-character prefix "SocialAgentGP." and keeps the call and
			// its arguments.
			if (line.startsWith("SocialAgentGP.")) lines.add(line.substring(14));
		}
		// Clearing the log means the next calls() sees only newer lines.
		ShadowLog.clear();
		return lines;
	}

	/**
	 * Fails if the next activity started for result has a different request code or action.
	 */
	private Intent started(int requestCode, String action) {
		ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		assertEquals(action, next.intent.getAction());
		return next.intent;
	}

	private Intent signInScreen() {
		idle();
		return started(5001, GoogleApiClient.ACTION_SIGN_IN);
	}

	private void answer(Intent request, int resultCode) {
		shadowOf(game).receiveResult(request, resultCode, null);
		idle();
	}

	@Test
	public void signsInOnStartAndOutOnRequest() throws Exception {
		start(PLAYER);
		// With a player set, start signs in without any screen: the lifecycle line comes first,
		// then true.
		assertEquals(asList("initLifecycle", "statusChanged true"), calls());
		gp.switchLogin(0);
		assertEquals(asList("statusChanged false"), calls());
	}

	@Test
	public void signInScreenOnlyOnUserRequest() throws Exception {
		start(null);
		assertEquals(asList("initLifecycle"), calls());
		// With no player, start opens no sign-in screen.
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		gp.switchLogin(1);
		Intent signIn = signInScreen();
		gp.switchLogin(1);
		idle();
		// A second request while the screen is still open starts no further screen.
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		answer(signIn, Activity.RESULT_CANCELED);
		assertEquals(asList("statusChanged false"), calls());

		gp.switchLogin(1);
		signIn = signInScreen();
		PlayServicesStandIn.setPlayer(PLAYER);
		answer(signIn, Activity.RESULT_OK);
		assertEquals(asList("statusChanged true"), calls());
		// Asking again while signed in still opens the screen, and a success reports true once
		// more.
		gp.switchLogin(1);
		answer(signInScreen(), Activity.RESULT_OK);
		assertEquals(asList("statusChanged true"), calls());
	}

	@Test
	public void loadsFriendsOrNullWithReconnect() throws Exception {
		start(PLAYER);
		PlayServicesStandIn.setVisiblePeople(new Person("f1", "Bo", null), new Person("f2", "Cy", null));
		calls();
		gp.loadFriends();
		idle();
		assertEquals(asList("loadedFriends 2"), calls());
		controller.stop();
		gp.loadFriends();
		idle();
		// After the activity stops, loadFriends reports null, and then the agent reports signed in
		// again.
		assertEquals(asList("loadedFriends null", "statusChanged true"), calls());
	}

	@Test
	public void loadsPictureAtRequestedWidth() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		byte[] png = out.toByteArray();
		List<String> asked = new Vector<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Records each request path, so the test can check the size parameter the agent
				// asks for.
				asked.add(exchange.getRequestURI().toString());
				exchange.sendResponseHeaders(200, png.length);
				exchange.getResponseBody().write(png);
				exchange.close();
			}
		});
		server.start();
		try {
			// The player's picture URL carries sz=50. The test expects the server to see sz=64 and
			// then sz=32, the widths requested below.
			start(new Person("p1", "Ann", "http://127.0.0.1:" + server.getAddress().getPort() + "/p1.png?sz=50"));
			PlayServicesStandIn.setVisiblePeople(new Person("f1", "Bo", null));
			assertEquals(8, gp.loadPicture("p1", 64, 64).getWidth());
			// A person without a picture URL gives null.
			assertNull(gp.loadPicture("f1", 64, 64));
			gp.loadPictureAsync("p1", 32, 32);
			String loaded = "loadedPicture p1 android.graphics.Bitmap@";
			// The asynchronous load is polled up to 500 times, each with idle and a 10 ms sleep,
			// about 5 seconds in all. The line carries the Bitmap's default toString.
			for (int i = 0; i < 500 && !engine().toString().contains(loaded); i++) {
				idle();
				Thread.sleep(10);
			}
			assertTrue(engine().toString().contains(loaded));
			assertEquals(asList("/p1.png?sz=64", "/p1.png?sz=32"), asked);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void invitesTwoFriendsThroughShareBox() throws Exception {
		start(PLAYER);
		calls();
		gp.inviteFriends("a,b", "Join");
		Intent share = started(5002, Intent.ACTION_SEND);
		// The comma-separated ids become the recipient list and the message becomes the share
		// text. An OK result reports invitesResult 0.
		assertEquals(asList("a", "b"), share.getStringArrayListExtra(PlusShare.EXTRA_RECIPIENT_IDS));
		assertEquals("Join", share.getStringExtra(Intent.EXTRA_TEXT));
		answer(share, Activity.RESULT_OK);
		assertEquals(asList("invitesResult 0"), calls());
	}

	@Test
	public void showsAndPostsOnlyWhenSignedIn() throws Exception {
		start(PLAYER);
		gp.showLeaderboard("lb");
		assertEquals("lb", started(5004, Games.ACTION_SHOW_LEADERBOARD).getStringExtra(Games.EXTRA_LEADERBOARD_ID));
		gp.showAchievement();
		Intent achievements = started(5003, Games.ACTION_SHOW_ACHIEVEMENTS);
		gp.postLeaderboard("lb", 42);
		gp.postAchievement("steps", 7, 5);
		gp.postAchievement("none", 0, 5);
		// After the three achievement posts, steps holds 5, none leaves nothing and once is
		// unlocked.
		gp.postAchievement("once", 1, 1);

		answer(achievements, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED);
		// A reconnect-required result from the achievements screen signs out without opening
		// sign-in, so the later score of 50 and the late unlock are dropped.
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		gp.postLeaderboard("lb", 50);
		gp.postAchievement("late", 1, 1);
		assertEquals(singletonMap("lb", 42L), PlayServicesStandIn.scores);
		assertEquals(singletonMap("steps", 5), PlayServicesStandIn.achievementSteps);
		assertEquals(singleton("once"), PlayServicesStandIn.unlockedAchievements);
		gp.showAchievement();
		// Once signed out, asking for achievements opens the sign-in screen instead.
		signInScreen();
	}
}
