/*
 * Pairs an AnimationDraft with a list of positions held as an IntList and an important flag; the
 * constructor only stores them.
 */
package info.zenromex.theotown.theotownmod.draft;

import info.zenromex.theotown.theotownmod.stapel2d.util.IntList;

public final class CarAnimationSpot {
	public AnimationDraft draft;
	public IntList pos;
	public boolean important;
	
	public CarAnimationSpot(AnimationDraft draft, IntList pos, boolean important) {
		this.draft = draft;
		this.pos = pos;
		this.important = important;
	}
}
