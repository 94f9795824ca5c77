/*
 * Adds a zero-sized gadget to the stage GUI whose drawing and updates do nothing, then looks up a
 * task draft in Drafts.ALL.
 */
package info.zenromex.theotown.theotownmod.stages.builder;

import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.stages.GameStage;
import info.zenromex.theotown.theotownmod.stapel2d.gui.Gadget;
import info.zenromex.theotown.theotownmod.stapel2d.util.Builder;

public final class TaskBuilder extends Builder<GameStage.GameStageContext> {

	public TaskBuilder(GameStage.GameStageContext context) {
		super(context);
	}

	@Override
	public void build() {
		new Gadget(0, 0, 0, 0, context.getGUI()) {
			@Override
			public void draw(int x, int y) {
			}

			@Override
			protected void onUpdate() {
			}

		};
		
		Drafts.ALL.get("$task_tutorial_entry00");
	}
}
