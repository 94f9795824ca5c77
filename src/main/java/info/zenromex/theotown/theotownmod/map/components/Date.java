/*
 * Abstract city component exposing the absolute day, the year, an animation time with its delta,
 * and a float part of the day.
 */
package info.zenromex.theotown.theotownmod.map.components;

public abstract class Date extends CityComponent {

	abstract public long getAbsoluteDay();

	abstract public int getYear();

	abstract public int getAnimationTime();

	abstract public int getAnimationTimeDelta();

	abstract public float getDayPart();

	@Override
	public final int getType() {
		return TYPE_DATE;
	}
}
