/*
 * Describes a road type with traffic flags, costs, bridge data, traffic lights and direction
 * tables for both traffic sides.
 */
package info.zenromex.theotown.theotownmod.draft;

import java.util.List;

public final class RoadDraft extends ViewportDraft {
	public boolean allowCrossing, allowBusStop, allowTransfer, 
	devoted, oneWay, connectable, 
	autoJoin, overrunnable;
	public int level, width;
	public float speed, speedWinter;
	public int price, monthlyPrice, yellowPhase, greenPhase, pileDistant;
	
	public List<String> decorationBuildingIds;
	
	public int xFlags;
	
	public int[] oneWayFrames, bridgeFrames, dirs;
	/**
	 * Indices:
	 * <uL>
	 * <li>0: right side traffic
	 * <li>1: left side traffic
	 * </uL>
	 */
	public int[][] dirsRightLeftSide;
	public int bridgeHeight, bridgePrice, flags;
	public int[] trafficLights;
	
	public int[][] pathfindingMarkers;
	
	public int[] influenceInduceVector;
	
	/**
	 * Points dirs at one row of dirsRightLeftSide, so that array must be set before calling; dirs
	 * then shares that row rather than copying it.
	 */
	public void setLeftSideTraffic(boolean leftSideTraffic) {
		dirs = dirsRightLeftSide[leftSideTraffic ? 1 : 0];
	}
	
	public boolean hasBridge() {
		return bridgeFrames != null;
	}
	
	public int countBridges() {
		// Counts whole groups of 12 bridge frames, e.g. 30 frames give 2 bridges and the 6
		// leftover frames are ignored.
		return bridgeFrames == null ? 0 : bridgeFrames.length / 12;
	}
}
