package info.zenromex.theotown.theotownmod.map.components;

public abstract class People extends CityComponent {
	/**
	 * Returns the number of people from a specific level component.
	 * 
	 * @param levelComponent
	 *            the level component of which the people should be returned
	 */
	public abstract int getPeople(int levelComponent);

	/**
	 * Returns how much space all the people need at this time.
	 * 
	 * @param lvlComponent
	 *            the level component of which the people needed space should be
	 *            returned
	 */
	public abstract float getPeopleNeededSpace(int lvlComponent);

	/**
	 * Gives the number of all people of the three level components.
	 */
	public final int getPeople() {
		// Sum of level components 0, 1 and 2. For example, 100, 40 and 5 give 145.
		return getPeople(0) + getPeople(1) + getPeople(2);
	}

	@Override
	public final int getType() {
		// The component type id is fixed at 9 and final.
		return 9;
	}
}
