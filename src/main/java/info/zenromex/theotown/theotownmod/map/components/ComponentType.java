package info.zenromex.theotown.theotownmod.map.components;

/**
 * The component slots of a city: index i of names belongs to the component whose getType()
 * returns i.
 */
public final class ComponentType {

	public static final int[]
		values = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
	public static final String[]
		names = {"Budget", "Date", "Influence", "Management", "Notificator", "Power", "Catastrophe", "Traffic",
			"Water", "People", "Demand", "Requirement", "Weather", "Tool", "BuildMask", "SoundManager",
			"Transportation", "Statistics", "Signs"};
}
