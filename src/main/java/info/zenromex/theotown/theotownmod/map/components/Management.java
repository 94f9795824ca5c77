/*
 * Abstract city component that exposes a BuildingSurvey.
 */
package info.zenromex.theotown.theotownmod.map.components;

public abstract class Management extends CityComponent {

	abstract public BuildingSurvey getBuildingSurvey();

	@Override
	public final int getType() {
		return TYPE_MANAGEMENT;
	}
}
