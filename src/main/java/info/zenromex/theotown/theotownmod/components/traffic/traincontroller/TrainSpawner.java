/*
 * Declares the operations for placing a train from a draft at a tile, routing it to a tile and
 * removing it.
 */
package info.zenromex.theotown.theotownmod.components.traffic.traincontroller;

import info.zenromex.theotown.theotownmod.draft.TrainDraft;
import info.zenromex.theotown.theotownmod.map.objects.Train;

public interface TrainSpawner {
	void spawn(TrainDraft id, int x, int y);
	void driveTo(Train train, int x, int y);
	void remove(Train train);
}
