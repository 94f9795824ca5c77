package info.zenromex.theotown.theotownmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * I11: saving a city sets the "come back" alarm; the alarm starts the service, which posts the notification naming
 * the city; tapping it opens the game, dismissing it is logged.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	private static ShadowAlarmManager.ScheduledAlarm alarm(Context context) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		return Shadows.shadowOf(alarms).getNextScheduledAlarm();
	}

	/** The system's part: the alarm's or the notification's broadcast reaches the receiver of the manifest. */
	private static void deliver(Context context, PendingIntent pending) {
		// Intents recorded before (the billing binding) are not the receiver's
		while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
			continue;
		}
		Intent intent = Shadows.shadowOf(pending).getSavedIntent();
		assertEquals(NotificationHandler.class.getName(), intent.getComponent().getClassName());
		new NotificationHandler().onReceive(context, intent);
	}

	/** The system's part: the service the receiver started handles its intent on its own thread. */
	private static void runStartedService(Application app) {
		Intent started = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(NotificationIntentService.class.getName(), started.getComponent().getClassName());
		NotificationIntentService service = Robolectric.buildService(NotificationIntentService.class, started)
				.create().startCommand(0, 1).get();
		Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
		Shadows.shadowOf(looper).idle();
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
		Host host = Host.start();
		host.frames(3);
		Application app = RuntimeEnvironment.getApplication();
		GroupISteps.newCity(host, "Reminder town", "reminder");
		long before = System.currentTimeMillis();
		GroupISteps.leaveCity(host);
		long after = System.currentTimeMillis();

		ShadowAlarmManager.ScheduledAlarm alarm = alarm(host.activity);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + 3 * DAY && alarm.getTriggerAtMs() <= after + 3 * DAY);

		// Three days later the alarm goes off: the receiver sets the next one a week on and starts the service
		before = System.currentTimeMillis();
		deliver(app, alarm.operation);
		ShadowAlarmManager.ScheduledAlarm next = alarm(app);
		assertTrue(next.getTriggerAtMs() >= before + 7 * DAY && next.getTriggerAtMs() <= System.currentTimeMillis() + 7 * DAY);
		runStartedService(app);

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = Shadows.shadowOf(notifications).getNotification(1);
		assertEquals("Reminder town misses you", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("The people of Reminder town are waiting for their mayor.",
				notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// Dismissing it reaches the receiver, whose service logs it
		deliver(app, notification.deleteIntent);
		runStartedService(app);
		assertTrue(logged("Dismissed notification"));

		// Tapping it opens the game, which logs where it came from
		Intent open = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(Shadows.shadowOf(notification.contentIntent).isActivity());
		Robolectric.buildActivity(MainActivity.class, open).create();
		assertTrue(logged("Followed notification"));
	}
}
