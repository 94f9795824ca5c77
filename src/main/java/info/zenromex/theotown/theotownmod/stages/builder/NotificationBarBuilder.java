/*
 * Shows the city's notifications as a bar over the game area and closes that bar when a
 * notification asks to close, when its condition fails or when it times out. The build method
 * creates a panel the size of the area panel, registers this object as a listener and unlocks the
 * notificator. The onNotification method stores the notification, builds the bar, locks the
 * notificator, starts a timer and may set the game speed. On each update the panel's onUpdate
 * either rebuilds the bar or closes it. Closing restores the speed, frees the bar and dialog, and
 * unlocks the notificator.
 */
package info.zenromex.theotown.theotownmod.stages.builder;

import android.os.SystemClock;

import info.zenromex.theotown.theotownmod.components.DefaultDate;
import info.zenromex.theotown.theotownmod.map.components.Notification;
import info.zenromex.theotown.theotownmod.map.components.NotificationAction;
import info.zenromex.theotown.theotownmod.map.components.NotificationListener;
import info.zenromex.theotown.theotownmod.map.components.Notificator;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.SoundPlayer;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stages.cityinfo.CityInfoAction;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Master;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Panel;
import info.zenromex.theotown.theotownmod.stapel2d.util.Builder;
import info.zenromex.theotown.theotownmod.tutorial.Tutorial;
import info.zenromex.theotown.theotownmod.ui.Dialog;
import info.zenromex.theotown.theotownmod.ui.NotificationBar;

import java.util.List;

public final class NotificationBarBuilder extends Builder<GameStage.GameStageContext> implements
		NotificationListener {

	private Panel panel;

	NotificationBar notificationBar;
	Dialog dialog;

	Notification notification;
	/**
	 * Uptime in milliseconds when the current notification was shown; onUpdate divides the elapsed
	 * time by NOTIFICATION_MAX_SHOW_TIME.
	 */
	long startMS;
	Notificator notificator;
	DefaultDate date;
	/**
	 * Speed saved before an important notification set it to 0; it is written back only while
	 * modifiedSpeed is set.
	 */
	int lastSpeed;
	boolean modifiedSpeed;

	/**
	 * 60 * 1000 = 60000 ms, so a non-important, closeable notification can time out after one
	 * minute.
	 */
	private final int NOTIFICATION_MAX_SHOW_TIME = 60 * 1000;

	public NotificationBarBuilder(GameStage.GameStageContext context) {
		super(context);

		// Component slot 4 holds the city's notificator
		notificator = (Notificator) this.context.gameStage.city.components[4];
		date = this.context.gameStage.date;
	}

	@Override
	public void build() {
		final Master gui = context.getGUI();
		Panel areaPanel = this.context.areaPanel;
		// The panel takes the area panel's bounds and draws only its children.
		panel = new Panel(areaPanel.getX(), areaPanel.getY(), areaPanel.getWidth(), areaPanel.getHeight(), gui) {

			@Override
			public void draw(int x, int y) {
				drawChildren(x, y);
			}

			@Override
			public void free() {
				// Removing the listener on free stops a discarded panel from receiving
				// notifications.
				notificator.listeners.remove(NotificationBarBuilder.this);
			}

			@Override
			public boolean isVisible() {
				return !Settings.hideUI;
			}

			@Override
			protected void onUpdate() {
				super.onUpdate();

				Tutorial.getInstance().setGUI(master, this);
				if (notificationBar != null) {
					notification.update();
					boolean close = false;
					// For example, 45000 ms elapsed gives rel = 0.75, so the notification has not
					// timed out yet; 60000 ms gives rel = 1.0.
					float rel = (SystemClock.uptimeMillis() - startMS)
							/ (float) NOTIFICATION_MAX_SHOW_TIME;
					// A rebuild replaces the bar and calls onShow again, but startMS is kept, so
					// the timeout still counts from the first show. The return skips this frame's
					// close checks.
					if (notification.rebuildMe()) {
						buildNotification();
						notification.onShow();
						return;
					}
					if (rel >= 1f && (!notification.isImportant() && notification.isCloseable())) {
						close = true;
					} else if (notification.closeMe()) {
						close = true;
					} else if (notification.isCloseable()) {
						if (!notification.checkCondition()) {
							close = true;
						}
					} else {
						close = !notification.checkCondition() || !notification.checkCondition();
					}
					if (close) {
						if (modifiedSpeed) {
							modifiedSpeed = false;
							// Restores the saved speed only if the game still runs at normal speed, so a
							// speed the player chose meanwhile is kept.
							if (date.speed == 0) {
								date.speed = lastSpeed;
							}
						}
						if (notification != null) {
							notification.onClose();
						}
						if (notificationBar != null) {
							notificationBar.free();
							notificationBar = null;
						}
						if (dialog != null) {
							dialog.free();
							dialog = null;
						}
						// Unlocking undoes the lock taken in onNotification after the bar and
						// dialog are gone.
						notificator.unlock();
					}
				}
			}
		};
		panel.touchthrough = true;

		Tutorial.getInstance().setGUI(gui, panel);
		notificator.listeners.add(this);
		// The notificator is unlocked only after this listener is added.
		notificator.unlock();
	}

	void buildNotification() {
		final List<NotificationAction> actions = notification.getActions();
		for (NotificationAction action : actions) {
			// Each city info action gets a runnable that opens the city info view for its own
			// type.
			if (action instanceof CityInfoAction) {
				final CityInfoAction cityInfoAction = (CityInfoAction) action;
				cityInfoAction.setAction(new Runnable() {
					
					@Override
					public void run() {
						context.visitCityInfo(cityInfoAction.type);
					}
				});
			}
		}
		// The old bar is freed before the new one is created, so a rebuild does not stack bars on
		// the panel.
		if (notificationBar != null) {
			notificationBar.free();
			notificationBar = null;
		}
		notificationBar = new NotificationBar(panel);
		notificationBar.icon = notification.getIconID();
		notificationBar.text = notification.getMessage();
		notificationBar.actions = actions;
		notificationBar.important = notification.isImportant();
		notificationBar.build();
	}

	@Override
	public void onNotification(Notification notification) {
		this.notification = notification;
		// When the tutorial flag is not visible, the notification is stored but not shown, and the
		// notificator stays unlocked.
		if (Tutorial.isVisible(Tutorial.FLAG_NOTIFICATION)) {
			buildNotification();
			SoundPlayer.instance.play(Resources.SOUND_NOTIFICATION,
					SoundType.UI);
			notificator.lock();
			startMS = SystemClock.uptimeMillis();
			this.notification.onShow();

			// An important notification sets the speed to 0 unless the speed is 2. The old value
			// goes to lastSpeed for restoring on close.
			if (notification.isImportant() && date.speed != 2) {
				lastSpeed = date.speed;
				modifiedSpeed = true;
				date.speed = 0;
			}
		}
	}

}
