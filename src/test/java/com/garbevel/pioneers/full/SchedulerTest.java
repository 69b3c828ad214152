/*
 * Checks Scheduler's alarm-backed message notifications and its ongoing progress notifications
 * through Robolectric's alarm and notification shadows. A scheduled message fires when the alarm's
 * saved intent is replayed into Scheduler.Receiver, which must show the message only once the game
 * is paused.
 */
package com.garbevel.pioneers.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class SchedulerTest extends GameCase {

	@Test
	public void scheduledNotificationFiresOnlyWhileGameIsAway() throws Exception {
		Scheduler scheduler = launch().mScheduler;
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager notes = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
		scheduler.scheduleNotification("harvest", "Crops are ready", 3000000);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm must land at 3000000000, which is the third argument times 1000.
		assertEquals(3000000000L, alarm.triggerAtTime);
		// Delivering the saved intent by hand stands in for the alarm going off.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();

		new Scheduler.Receiver().onReceive(game, fired);
		// While the game is in front, the receiver shows nothing.
		assertEquals(0, notes.size());
		controller.pause();
		new Scheduler.Receiver().onReceive(game, fired);
		Notification shown = notes.getNotification("harvest", Scheduler.ID_MESSAGE_NOTIFICATON);
		assertEquals("Crops are ready", shown.extras.getString(Notification.EXTRA_TEXT));
		// The notification's time is the alarm's trigger time.
		assertEquals(3000000000L, shown.when);

		scheduler.discardNotification("harvest");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		scheduler.discardNotification(null);
		// After both discards, neither the alarm nor the notification remains, and a null tag must
		// not throw.
		assertEquals(0, notes.size());
	}

	@Test
	public void ongoingNotificationShowsProgressUntilRemoved() throws Exception {
		Scheduler scheduler = launch().mScheduler;
		ShadowNotificationManager notes = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
		// The builder comes back as a plain Object and is passed into every commit for the same
		// tag.
		Object builder = scheduler.buildOngoingNotification("Loading");
		scheduler.commitOngoingNotification(builder, "dl", "Half way", 50);
		Notification shown = notes.getNotification("dl", Scheduler.ID_ONGOING_NOTIFICATON);
		assertEquals("Half way", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(50, shown.extras.getInt(Notification.EXTRA_PROGRESS));
		// A progress of 50 shows as 50 out of 100.
		assertEquals(100, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

		scheduler.commitOngoingNotification(builder, "dl", null, -1);
		shown = notes.getNotification("dl", Scheduler.ID_ONGOING_NOTIFICATON);
		assertEquals("Half way", shown.extras.getString(Notification.EXTRA_TEXT));
		// A null text keeps the earlier text, and -1 makes the bar indeterminate.
		assertTrue(shown.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

		scheduler.commitOngoingNotification(builder, "dl", null, -2);
		// A progress of -2 leaves a maximum of 0.
		assertEquals(0, notes.getNotification("dl", Scheduler.ID_ONGOING_NOTIFICATON).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		scheduler.removeOngoingNotification("dl");
		assertNull(notes.getNotification("dl", Scheduler.ID_ONGOING_NOTIFICATON));
	}
}
