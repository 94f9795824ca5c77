package info.zenromex.theotown.theotownmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import info.zenromex.theotown.theotownmod.map.GameMode;
import info.zenromex.theotown.theotownmod.stages.GameStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * I11: saving a city (here as the user leaves the app) sets the "come back" alarm; the alarm starts the service, which
 * posts the notification naming the city; dismissing it is logged; back in the app, or through the notification, the
 * city goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private static ShadowAlarmManager.ScheduledAlarm alarm(Context context) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		return Shadows.shadowOf(alarms).peekNextScheduledAlarm();
	}

	private static boolean logged(String action) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			if (item.msg.contains("&ea=" + action + ",")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void savedCityIsRemindedAndTheNotificationFollowedOrDismissed() throws InterruptedException {
		Player p = Player.start();
		Host host = p.host;
		GameStage game = p.found("reminder", "Reminder town", GameMode.EASY);
		// The user leaves the app with the city open, which saves it in the background
		long before = System.currentTimeMillis();
		host.pause();
		for (int i = 0; i < 200 && alarm(host.activity) == null; i++) {
			Thread.sleep(50);
		}
		long after = System.currentTimeMillis();

		ShadowAlarmManager.ScheduledAlarm alarm = alarm(host.activity);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + 3 * DAY && alarm.getTriggerAtMs() <= after + 3 * DAY);
		assertEquals(NotificationHandler.class.getName(),
				Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Three days later the alarm goes off: the receiver sets the next one a week on and starts the service, which
		// posts the notification
		before = System.currentTimeMillis();
		host.fireAlarms();
		ShadowAlarmManager.ScheduledAlarm next = alarm(RuntimeEnvironment.getApplication());
		assertTrue(next.getTriggerAtMs() >= before + 7 * DAY && next.getTriggerAtMs() <= System.currentTimeMillis() + 7 * DAY);

		StatusBarNotification shown = host.notifications()[0];
		Notification notification = shown.getNotification();
		assertEquals("Reminder town misses you", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("The people of Reminder town are waiting for their mayor.",
				notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// Dismissing it reaches the receiver, whose service logs it
		host.notification(shown, false);
		assertTrue(logged("Dismissed notification"));

		// Back in the app the city goes on
		host.resume();
		host.frames(30);
		assertSame(game, host.top());

		// Tapping it while the app is in the background opens the game on its city, which logs where it came from
		host.pause();
		assertEquals(MainActivity.class.getName(),
				Shadows.shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		host.notification(shown, true);
		host.frames(30);
		assertSame(game, host.top());
		assertTrue(logged("Followed notification"));
	}
}
