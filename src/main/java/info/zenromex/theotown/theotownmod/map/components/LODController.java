/*
 * Decides from the global settings and a zoom scale whether map edges and trains are drawn.
 */
package info.zenromex.theotown.theotownmod.map.components;

import info.zenromex.theotown.theotownmod.resources.Settings;

public final class LODController {
	public int scale;
	public boolean noBuffering;
	public boolean noBackground;
	public boolean alwaysTrue;

	/**
	 * Requires the edge setting, then passes if alwaysTrue is set, LOD is off, or scale is at
	 * least -2. Trains need scale -1 or more, so at -2 edges draw but trains do not.
	 */
	public final boolean drawEdges() {
		return Settings.drawMapEdges
				&& (alwaysTrue || !Settings.lod || scale >= -2);
	}

	public final boolean drawTrains() {
		return alwaysTrue || !Settings.lod || scale >= -1;
	}
}
