/*
 * Waiting screen titled with the save text. It passes the given thread and task, together with the
 * city keeper's progress, to WaitingStage.
 */
package info.zenromex.theotown.theotownmod.stages;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;

public final class SaveWaitingStage extends WaitingStage {
	public SaveWaitingStage(Stapel2DGameContext context, Thread thread, Runnable task, CityKeeper cityKeeper) {
		super(context, context.translate(R.string.savewaiting_title), thread, task, cityKeeper.progress);
	}
	
	@Override
	public final String toString() {
		return "SaveWaitingStage";
	}
}
