package info.zenromex.theotown.theotownmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import info.zenromex.theotown.theotownmod.map.GameMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * I11: saving a city sets the "come back" alarm; the alarm starts the service, which posts the notification naming
 * the city; tapping it opens the game, dismissing it is logged.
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
	public void savedCityIsRemindedAndTheNotificationFollowedOrDismissed() {
		Player p = Player.start();
		Host host = p.host;
		p.found("reminder", "Reminder town", GameMode.EASY);
		long before = System.currentTimeMillis();
		p.toRegion();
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

		// Tapping it opens the game, which logs where it came from
		assertEquals(MainActivity.class.getName(),
				Shadows.shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		host.notification(shown, true);
		assertTrue(logged("Followed notification"));
	}
}
