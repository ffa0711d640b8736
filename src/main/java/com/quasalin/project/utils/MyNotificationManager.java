/*
 * Posts one status-bar notification with the given title and text, with sound and a custom
 * vibration pattern. Tapping the notification opens SecondLoginActivity and removes the
 * notification.
 */
package com.quasalin.project.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import com.quasalin.project.R;
import com.quasalin.project.activity.mine.SecondLoginActivity;

public class MyNotificationManager {

	public void notification(Context context, String title, String content) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		// setDefaults replaces the earlier defaults instead of adding to them, so only
		// DEFAULT_SOUND stays; the vibration comes from the explicit pattern: wait 0 ms, vibrate
		// 300, pause 500, vibrate 300.
		mBuilder.setContentTitle(title)
				.setContentText(content)
				.setTicker("云杉工程管理")
				.setWhen(System.currentTimeMillis())
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setAutoCancel(true)
				.setOngoing(false)
				.setDefaults(Notification.DEFAULT_VIBRATE)
				.setSmallIcon(R.mipmap.login_no_head)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setVibrate(new long[]{0, 300, 500, 300});
		Intent resultIntent = new Intent(context, SecondLoginActivity.class);
		// Request code 0 and flags 0 are fixed, so repeated calls reuse the same PendingIntent for
		// this activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
		mBuilder.setContentIntent(pendingIntent);
		// The id is always 1, so each call replaces the notification already shown instead of
		// adding a second one.
		mNotificationManager.notify(1, mBuilder.build());
	}
}
