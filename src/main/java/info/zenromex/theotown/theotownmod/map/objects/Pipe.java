/*
 * Draws one pipe tile: its frame rotated to the current view and, when a connection direction is
 * set, a second frame with that direction added plus an overlay chosen by the rotated connection
 * direction.
 */
package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.draft.PipeDraft;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;

public final class Pipe {
	/**
	 * This is looked up once when the class initializes, so the draft registry must already hold
	 * this entry by then.
	 */
	private static AnimationDraft connectionOverlayDraft = (AnimationDraft) Drafts.ALL
			.get("$anim_connection_overlay00");

	public PipeDraft draft;
	public int x, y, frame, connectionDir;

	public Pipe(PipeDraft draft, int x, int y, int frame) {
		this.draft = draft;
		this.x = x;
		this.y = y;
		this.frame = frame;
	}

	public final void draw(Drawer drawer) {
		drawer.draw(Resources.IMAGE_WORLD, 0, 0,
				draft.frames[Direction.rotateCW(frame, drawer.rotation)]);
		if (hasConnection()) {
			// OR-ing connectionDir into the frame's direction bits selects the variant that also
			// reaches toward the connection. It is drawn over the base frame.
			drawer.draw(Resources.IMAGE_WORLD, 0, 0,
					draft.frames[Direction.rotateCW(frame | connectionDir,
							drawer.rotation)]);
			drawer.draw(
					Resources.IMAGE_WORLD,
					0,
					0,
					connectionOverlayDraft.frames[Direction
							.toIndex(Direction.rotateCW(connectionDir,
									drawer.rotation))]);
		}
	}

	public final boolean hasConnection() {
		return connectionDir != 0;
	}
}
