/*
 * Robolectric test of the scheduled notifications. One filed for the current hour and minute posts
 * once when the service's minute check runs. It carries the given title, text and ticker, and an
 * intent that opens MainActivity. It does not post again in its window, posts again later, and
 * ClearNotification removes it.
 */
package com.brimemex.saga;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brimemex.service.NotifyPushService;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	@Test
	public void aNotificationForNowPostsOnceInItsWindowAndAgainOnALaterDay() throws Exception {
		MainActivity main = Device.launch();
		Intent service = shadowOf(main.getApplication()).getNextStartedService();
		Robolectric.buildService(NotifyPushService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		MainActivity.AddNotification(hour, minute, "活动提醒", "活动开始了", "活动");

		// Advancing the main looper a minute runs the service's first check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(1, shadowOf(nm).size());
		Notification posted = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("活动提醒", shadowOf(posted).getContentTitle());
		assertEquals("活动开始了", shadowOf(posted).getContentText());
		assertEquals("活动", posted.tickerText);
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		nm.cancelAll();
		NotificationOper.OnReceive(main, hour, minute + 4);
		// Four minutes later nothing new posts; a call five minutes later lets the filed minute
		// post again, as on a later day.
		assertEquals(0, shadowOf(nm).size());
		NotificationOper.OnReceive(main, hour, minute + 5);
		NotificationOper.OnReceive(main, hour, minute);
		assertEquals(1, shadowOf(nm).size());

		nm.cancelAll();
		// After ClearNotification the filed minute posts nothing.
		MainActivity.ClearNotification();
		NotificationOper.OnReceive(main, hour, minute + 10);
		NotificationOper.OnReceive(main, hour, minute);
		assertEquals(0, shadowOf(nm).size());
	}
}
