/*
 * Holds a placed wire with its draft, tile position and frame. connectionDir marks a connection
 * when it is nonzero. One overlay animation draft, shared by all wires, is looked up when the
 * class loads.
 */
package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.draft.WireDraft;
import info.zenromex.theotown.theotownmod.resources.Drafts;

public final class Wire {

	public WireDraft draft;
	public int x, y, frame;
	public boolean isPunch;
	
	public int connectionDir;

	public static AnimationDraft connectionOverlayDraft = (AnimationDraft)Drafts.ALL.get("$anim_connection_overlay00");

	public Wire(WireDraft draft, int x, int y, int frame) {
		this.draft = draft;
		this.x = x;
		this.y = y;
		this.frame = frame;
		isPunch = false;
	}
	
	public final boolean hasConnection() {
		return connectionDir != 0;
	}
}
