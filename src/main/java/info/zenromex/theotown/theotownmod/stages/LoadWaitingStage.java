/*
 * A WaitingStage for city loading: it uses the translated loading title and the given keeper's
 * progress, and passes the thread and completion runnable on unchanged.
 */
package info.zenromex.theotown.theotownmod.stages;

import info.zenromex.theotown.theotownmod.R;
import info.zenromex.theotown.theotownmod.maploader.CityKeeper;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stapel2DGameContext;

public final class LoadWaitingStage extends WaitingStage {
    public LoadWaitingStage(Stapel2DGameContext context, Thread thread, Runnable runnable, CityKeeper keeper) {
        super(context, context.translate(R.string.loadwaiting_title), thread, runnable, keeper.progress);
    }

    @Override
    public final String toString() {
        return "LoadWaitingStage";
    }
}
