/*
 * Holds a flying object's type number and its list of animation spots.
 */
package info.zenromex.theotown.theotownmod.draft;

import java.util.List;

public final class FlyingObjectDraft extends ViewportDraft {
	
	public int flyingType;
	public List<AnimationSpot> animation;
	
}
