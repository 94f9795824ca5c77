/*
 * Abstract city component of type 4 that holds a public NotificationListener list, while
 * subclasses implement lock, poll and unlock.
 */
package info.zenromex.theotown.theotownmod.map.components;

import java.util.ArrayList;
import java.util.List;

public abstract class Notificator extends CityComponent {

	public List<NotificationListener> listeners = new ArrayList<NotificationListener>();

	@Override
	public final int getType() {
		return 4;
	}

	public abstract void lock();

	public abstract void poll();

	public abstract void unlock();

}
