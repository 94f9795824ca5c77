/*
 * Runs on the IntentService worker thread and handles two actions chosen by the intent's action
 * string. "action start" builds and posts a notification naming the last played city, with
 * MainActivity as its tap target and a delete intent from NotificationHandler. "action delete"
 * logs a dismissal event to analytics. The two static factories build the intents that select each
 * action.
 */
package info.zenromex.theotown.theotownmod;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import info.zenromex.theotown.theotownmod.resources.Colors;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Color;

/**
 * Helper class showing the current Android notification
 */
public class NotificationIntentService extends IntentService {
	public NotificationIntentService() {
		super(NotificationIntentService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The system can deliver a null intent when it restarts the service; such calls do
		// nothing.
		if (intent == null)
			return;

		// The action must be set, because a switch on a null string throws. Actions that match no
		// label fall through and do nothing.
		switch (intent.getAction()) {
			case "action start":
				// Request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent, so its extras
				// are replaced on each start.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 1, new Intent(this, MainActivity.class)
					.putExtra("info.zenromex.theotown.theotownmod.SOURCE", "notification"), PendingIntent.FLAG_UPDATE_CURRENT);
				String cityName = GameHandler.getLastCityNameWithoutActivity(this);
				String title = String.format(getResources().getString(R.string.notification00_title), cityName);
				String text = String.format(getResources().getString(R.string.notification00_text), cityName);

				Color color = Colors.MARINE_BLUE;
				// Packs the 0–255 channels into one ARGB int; for example a=255, r=16, g=32, b=64
				// gives 0xFF102040.
				int argb = color.a << 24 | color.r << 16 | color.g << 8 | color.b;

				// Auto-cancel removes the notification when it is tapped. The fixed notification
				// id 1 means a later start replaces an earlier notification rather than adding a
				// second one.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
					.setContentTitle(title)
					.setContentText(text)
					.setAutoCancel(true)
					.setColor(argb)
					.setContentIntent(contentIntent)
					.setDeleteIntent(NotificationHandler.createDeleteIntent(this))
					.setSmallIcon(R.drawable.ic_notification_logo)
					.setDefaults(Notification.DEFAULT_LIGHTS)
					.setSubText(cityName)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

				((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
				break;

			case "action delete":
				// Send event to game analytics
				Analytics.init(this);
				// Analytics.init is called before Analytics.instance is read, since nothing else
				// on this path sets it up.
				Analytics.instance.logEvent("Show notification", "Dismissed notification", "");
				break;
		}
	}

	/**
	 * Builds the intent that makes onHandleIntent post the notification; its action must match the
	 * case label exactly.
	 */
	public static Intent createIntentStartNotificationIntent(Context context) {
		return new Intent(context, NotificationIntentService.class)
			.setAction("action start");
	}

	/**
	 * Builds the intent that makes onHandleIntent log a dismissed notification.
	 */
	public static Intent createIntentDeleteNotificationIntent(Context context) {
		return new Intent(context, NotificationIntentService.class)
			.setAction("action delete");
	}
}
