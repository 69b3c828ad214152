/* Stand-in state for the Google Play services stand-in: the signed-in player and the visible people, which only
 * tests set, and what the game posted to leaderboards and achievements, which tests read. */
package com.google.android.gms.common;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlayServicesStandIn {
	private static Person player;
	private static List<Person> visiblePeople = new ArrayList<Person>();

	/** Last score posted per leaderboard id. */
	public static final Map<String, Long> scores = new HashMap<String, Long>();
	/** Last step count posted per incremental achievement id. */
	public static final Map<String, Integer> achievementSteps = new HashMap<String, Integer>();
	public static final Set<String> unlockedAchievements = new HashSet<String>();

	private PlayServicesStandIn() {
	}

	/** A connect succeeds only while a player is set (null: nobody signed in). */
	public static void setPlayer(Person signedInPlayer) {
		player = signedInPlayer;
	}

	public static void setVisiblePeople(Person... people) {
		visiblePeople = Arrays.asList(people);
	}

	public static void reset() {
		player = null;
		visiblePeople = new ArrayList<Person>();
		scores.clear();
		achievementSteps.clear();
		unlockedAchievements.clear();
	}

	public static Person getPlayer() {
		return player;
	}

	public static List<Person> getVisiblePeople() {
		return visiblePeople;
	}
}
