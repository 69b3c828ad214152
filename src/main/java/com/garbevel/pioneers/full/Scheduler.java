/*
 * Schedules, posts and removes status bar notifications. scheduleNotification builds a finished
 * message notification and gives it to AlarmManager inside a broadcast Intent; when the alarm
 * fires, Receiver posts it unless MainEntity reports the activity running. Each notification is
 * posted under a caller's id as tag plus one of two numbers, so tag and number together pick out
 * one notification. Ongoing notifications take two steps: buildOngoingNotification returns a
 * builder, and each commitOngoingNotification call updates and posts it.
 */
package com.garbevel.pioneers.full;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class Scheduler
{
	/**
	 * Separate numbers stop a message and an ongoing notification with the same tag from replacing
	 * each other.
	 */
	static public int ID_MESSAGE_NOTIFICATON = 0;
	static public int ID_ONGOING_NOTIFICATON = 1;
 	private Activity mActivity;
	private PendingIntent mStartApp;

	static final String NOTIFICATION_INDEX_KEY = "id";
	static final String NOTIFICATION_VALUE_KEY = "notify";

	public Scheduler(Activity activity, boolean discardNotifications)
	{
		Log.i(Properties.LOG_TAG, "create scheduler");

		mActivity = activity;

		Intent intent = new Intent(mActivity, MainEntity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing MainEntity to the front and hands it the
		// intent instead of starting a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mStartApp = PendingIntent.getActivity(mActivity, 0, intent, 0);

		if (discardNotifications)
			discardNotificationsOnDestroy();
	}

	public static class Receiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent intent)
		{
			// While the activity runs the alarm is dropped, not deferred, so that message is never
			// shown.
			if(MainEntity.isActivityRunning()) return;
			String id = intent.getStringExtra( NOTIFICATION_INDEX_KEY);

			Notification notification = intent.getParcelableExtra( NOTIFICATION_VALUE_KEY);
			Log.d(Properties.LOG_TAG, "notification fire - " + id);

			NotificationManager manager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE);

			// Posting again under the same tag and number replaces the earlier notification.
			manager.notify( id, ID_MESSAGE_NOTIFICATON, notification);
		}
	}

	public void scheduleNotification(String id, String message, int timestamp)
	{
		Log.d(Properties.LOG_TAG, "notification shedule '" + id + "' at timestamp " + timestamp);

		Notification notification = new NotificationCompat.Builder(mActivity)
				.setSmallIcon(R.drawable.note_icon)
				.setLargeIcon(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.app_icon))
				.setContentTitle(mActivity.getResources().getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(mStartApp)
				.setWhen(((long) timestamp) * 1000).setAutoCancel(true).setOnlyAlertOnce(true).build();

		Intent notificationIntent = new Intent( mActivity, Scheduler.Receiver.class);
		notificationIntent.setAction("com.garbevel.NOTIFICATION");
		notificationIntent.putExtra( NOTIFICATION_INDEX_KEY, id);
		notificationIntent.putExtra( NOTIFICATION_VALUE_KEY, notification);

		// Request code id.hashCode() with FLAG_UPDATE_CURRENT reuses one PendingIntent per id with
		// the new extras, so set() below replaces that id's earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast( mActivity, id.hashCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService( Context.ALARM_SERVICE);

		// timestamp is seconds since the epoch; the long multiply avoids int overflow, which would
		// hit for any timestamp above 2,147,483. RTC does not wake the device.
		alarmManager.set( AlarmManager.RTC, timestamp * (long)1000, pendingIntent);
	}

	public void discardNotification(String id)
	{
		if(id != null)
		{
			Log.d(Properties.LOG_TAG, "notification discard - " + id);

			Intent notificationIntent = new Intent( mActivity, Scheduler.Receiver.class);
			notificationIntent.setAction("com.garbevel.NOTIFICATION");

			// Intent matching ignores extras, so this bare intent with the same component, action
			// and request code finds the alarm; FLAG_NO_CREATE gives null when none exists.
			PendingIntent pendingIntent = PendingIntent.getBroadcast( mActivity, id.hashCode(), notificationIntent, PendingIntent.FLAG_NO_CREATE);

			if(pendingIntent != null)
			{
				AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService( Context.ALARM_SERVICE);

			 	alarmManager.cancel( pendingIntent );
			}
		}
		else
		{
			// With a null id, shown messages are removed, but pending alarms are left.
			Log.d(Properties.LOG_TAG, "notification discard all visible");

			NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService( Context.NOTIFICATION_SERVICE);

			// Messages are posted with their id as the tag, so each shown one is cancelled by its tag.
			for (StatusBarNotification shown : notificationManager.getActiveNotifications())
				if (shown.getId() == ID_MESSAGE_NOTIFICATON) notificationManager.cancel( shown.getTag(), ID_MESSAGE_NOTIFICATON);
		}
	}

	public void discardNotificationsOnDestroy()
	{
		Log.d(Properties.LOG_TAG, "notifications discard on destroy");

		NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService( Context.NOTIFICATION_SERVICE);

		// Removes shown notifications of both kinds, but leaves alarms already set, which can
		// still post later.
		notificationManager.cancelAll();
	}

	public Object buildOngoingNotification(String text)
	{
		// The builder is returned as Object and not posted; commitOngoingNotification casts it
		// back.
		return new NotificationCompat.Builder(mActivity)
				.setSmallIcon(R.drawable.note_icon)
				.setLargeIcon(BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.app_icon))
				.setContentTitle(mActivity.getResources().getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(mStartApp)
				.setWhen(System.currentTimeMillis());
	}

	public void commitOngoingNotification(Object builder, String id, String text, int progress)
	{
		// A null text keeps the text already on the builder.
		if (text != null) {
			((NotificationCompat.Builder)builder).setContentText(text);
		}

		// -2 hides the progress bar, -1 shows an indeterminate one
		if (progress == -2)
			((NotificationCompat.Builder)builder).setProgress(0, 0, false);
		else if (progress == -1)
			((NotificationCompat.Builder)builder).setProgress(0, 0, true);
		else
			((NotificationCompat.Builder)builder).setProgress(100, progress, false);

		// Any other progress is a percentage: 42 fills the bar to 42 of 100.
		NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService( Context.NOTIFICATION_SERVICE);
		// Each commit posts under the same tag and number, so it updates the shown notification in
		// place.
		notificationManager.notify(id, ID_ONGOING_NOTIFICATON, ((NotificationCompat.Builder)builder).build());
	}

	public void removeOngoingNotification(String id)
	{
		NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService( Context.NOTIFICATION_SERVICE);
		// A message notification with the same tag has a different number and stays.
		notificationManager.cancel(id, ID_ONGOING_NOTIFICATON);
	}
}
