/*
 * Holds everything stacked on one map cell: ground, zone, road and rail per level, pipe, wire,
 * building, tree, vehicles and water and power flags. Most fields are public and set directly, but
 * roads go through setRoad, which keeps a two-slot array that is null while no level has a road,
 * so hasRoad is a plain null check.
 */
package info.zenromex.theotown.theotownmod.map;

import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.FlyingObject;
import info.zenromex.theotown.theotownmod.map.objects.Ground;
import info.zenromex.theotown.theotownmod.map.objects.Pipe;
import info.zenromex.theotown.theotownmod.map.objects.Rail;
import info.zenromex.theotown.theotownmod.map.objects.Road;
import info.zenromex.theotown.theotownmod.map.objects.Ship;
import info.zenromex.theotown.theotownmod.map.objects.Train;
import info.zenromex.theotown.theotownmod.map.objects.Tree;
import info.zenromex.theotown.theotownmod.map.objects.Wire;

public final class Tile {
    public Ground ground;
    public byte maxZoneSize;
    public byte minZoneSize;
    public byte modifyCounter;
    public Zone zone = Zone.NONE;
    private Road road[];
    /**
     * Indexed by level; pathfinding reads rail[groundLevel] from here.
     */
    public Rail rail[] = new Rail[2];
    public Pipe pipe;
    public Wire wire;
    public Building building;
    public Tree tree;
    /**
     * Slot 0 starts null and slot 1 holds a four-element array.
     */
    public Train trains[][] = {
        null, new Train[4]
    };
    public Ship ship;
    public FlyingObject flyingObject;
    public boolean hasWater;
    public boolean hasPower;

    /**
     * With no road array every level yields null, so any level number is accepted then; once the
     * array exists, a level outside 0..1 throws ArrayIndexOutOfBoundsException.
     */
    public final Road getRoad(int level) {
        return road != null ? road[level] : null;
    }

    public final boolean hasRoad() {
        return road != null;
    }

    /**
     * Level must be 0 or 1. Storing null never allocates, and clearing the last road drops the
     * array again.
     */
    public final void setRoad(Road road, int level) {
        if (this.road == null && road != null)
            this.road = new Road[2];
        if (this.road != null) {
            this.road[level] = road;
            if (this.road[0] == null &&
                    this.road[1] == null)
                this.road = null;
        }
    }
}
