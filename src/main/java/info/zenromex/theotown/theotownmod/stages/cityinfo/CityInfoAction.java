/*
 * Wraps a CityInfo as a notification action with its icon and city-independent title, a no-op
 * runnable until setAction supplies one, and an id such as "cmdEnergyCityInfo".
 */
package info.zenromex.theotown.theotownmod.stages.cityinfo;

import info.zenromex.theotown.theotownmod.map.components.NotificationAction;

public final class CityInfoAction extends NotificationAction {
	public CityInfo type;

	public CityInfoAction(CityInfo type) {
		super(type.getIcon(), type.getTitleId(), new Runnable() {
			@Override
			public final void run() {
			}
		}, "cmd" + type.getClass().getSimpleName());
		this.type = type;
	}

	public final void setAction(Runnable runnable) {
		action = runnable;
	}
}
