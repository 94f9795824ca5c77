/*
 * Callback interface that hands a Notification to its receiver.
 */
package info.zenromex.theotown.theotownmod.map.components;

public interface NotificationListener {
	void onNotification(Notification n);
}
