/*
 * Holds a placed tree: its draft, a variant index and tile coordinates, and draws the current
 * animation image. Each variant owns framesPerTree consecutive images in draft.frames, and draw
 * cycles through them over time.
 */
package info.zenromex.theotown.theotownmod.map.objects;

import info.zenromex.theotown.theotownmod.draft.TreeDraft;
import info.zenromex.theotown.theotownmod.map.Drawer;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;

import java.io.IOException;

public final class Tree {

	public TreeDraft draft;
	public int frame, x, y;

	public Tree(TreeDraft draft, int frame, int x, int y) {
		this.draft = draft;
		this.frame = frame;
		this.x = x;
		this.y = y;
	}

	public Tree(JsonReader reader) throws IOException {
		// Default draft kept when the saved object has no "id".
		draft = (TreeDraft) Drafts.ALL.get("$tree00");
		
		while (reader.hasNext()) {
			switch (reader.nextName()) {
			case "id":
				draft = (TreeDraft) Drafts.ALL.get(reader.nextString());
				break;
			case "frame":
			case "f":
				frame = reader.nextInt();
				break;
			case "x":
				x = reader.nextInt();
				break;
			case "y":
				y = reader.nextInt();
				break;
			default:
				reader.skipValue();
				break;
			}
		}
		
		if (draft != null)
			frame = Math.max(Math.min(frame, draft.frames.length/draft.framesPerTree -1), 0);
	}

	public final void draw(Drawer drawer) {
		// time each animation frame is shown
		int interval = 12800;
		// Gives each tile its own phase so neighbouring trees do not animate in step; with 3
		// frames per tree the cycle is 38400 time units.
		int offset = (43467*x + 37377*y + 7)%(draft.framesPerTree*interval);
		int time = (drawer.time%(draft.framesPerTree*interval) + offset)%(draft.framesPerTree*interval);
		// Picks the image within the variant, e.g. time 30000 with interval 12800 gives image 2.
		int i = time/interval;
		
		drawer.draw(Resources.IMAGE_WORLD, 0F, 0F, draft.frames[i + draft.framesPerTree*frame]);
	}
}
