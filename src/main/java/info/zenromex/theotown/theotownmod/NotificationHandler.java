/*
 * Schedules and handles the game's notification alarms. Each alarm broadcast comes back to this
 * receiver, which first schedules the next alarm a week ahead and then asks
 * NotificationIntentService to show or delete a notification, depending on the action.
 */
package info.zenromex.theotown.theotownmod;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

public class NotificationHandler extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Rescheduling on every broadcast, including delete, keeps a weekly reminder going without
        // anything else having to run.
        setup(context, DateUtils.WEEK_IN_MILLIS);
        switch (intent.getAction()) {
            case "action start notification":
                context.startService(NotificationIntentService.createIntentStartNotificationIntent(context));
                break;
            case "action delete notification":
                context.startService(NotificationIntentService.createIntentDeleteNotificationIntent(context));
                break;
        }
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm for dt milliseconds from now; with dt one week, it fires
     * seven days later and wakes the device if needed.
     */
    public static void setup(Context context, long dt) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, NotificationHandler.class);
        intent.setAction("action start notification");
        // Same request code, receiver and action on every call, so the PendingIntent is the same
        // one and a new alarm replaces the pending one instead of stacking.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + dt, pendingIntent);
    }

    /**
     * Same request code as the start alarm, but the different action keeps it a separate
     * PendingIntent, so the two never overwrite each other.
     */
    static PendingIntent createDeleteIntent(Context context) {
        Intent intent = new Intent(context, NotificationHandler.class);
        intent.setAction("action delete notification");
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
