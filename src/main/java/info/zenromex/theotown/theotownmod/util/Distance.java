/*
 * Abstract metric over cell offsets. The helpers first reduce points and building footprints to a
 * per-axis gap.
 */
package info.zenromex.theotown.theotownmod.util;

import info.zenromex.theotown.theotownmod.map.objects.Building;

public abstract class Distance
{
	public abstract int get(int dx, int dy);
	
	public final int get(int x1, int y1, int x2, int y2)
	{
		return get(x2 - x1, y2 - y1);
	}
	
	public final int get(Building subject, int targetX, int targetY)
	{
		// Gap from the footprint x..x+width-1 to the target: x 5, width 3 and targetX 9 give
		// max(-4, 2) = 2. Inside the footprint both terms are negative and clamp to 0.
		int x = Math.max(subject.x - targetX, targetX - subject.x - subject.draft.width + 1);
		int y = Math.max(subject.y - targetY, targetY - subject.y - subject.draft.height + 1);
		
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		
		return get(x, y);
	}
	
	/**
	 * Returns the distance between the closest cells of both buildings.
	 * 
	 * @param subject
	 * @param target
	 * @return
	 */
	public final int get(Building subject, Building target)
	{
		// Same clamped gap between two footprints, so touching or overlapping buildings measure 0
		// on that axis.
		int x = Math.max(-target.x - target.draft.width + 1 + subject.x, -subject.x - subject.draft.width + 1 + target.x);
		int y = Math.max(-target.y - target.draft.height + 1 + subject.y, -subject.y - subject.draft.height + 1 + target.y);
		
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		
		return get(x, y);
	}
}
