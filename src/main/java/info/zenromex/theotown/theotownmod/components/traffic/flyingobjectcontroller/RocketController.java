package info.zenromex.theotown.theotownmod.components.traffic.flyingobjectcontroller;

import info.zenromex.theotown.theotownmod.components.DefaultCatastrophe;
import info.zenromex.theotown.theotownmod.components.disaster.MeteoriteDisaster;
import info.zenromex.theotown.theotownmod.components.traffic.FlyingTrafficHandler;
import info.zenromex.theotown.theotownmod.draft.BuildingDraft;
import info.zenromex.theotown.theotownmod.draft.FlyingObjectDraft;
import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.map.Direction;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.map.objects.FlyingObject;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.util.SafeListAccessor;

/**
 * Rockets of the rocket launchers. A working launcher fires with its draft's spawn probability
 * per day at a tile within its spawn radius; the rocket climbs to the spawn height, flies there and
 * strikes it. FlyingObject.data holds the packed target tile.
 */
public final class RocketController extends FlyingObjectController {
	/**
	 * Set when a rocket strike started a disaster; the notificator reads and resets it.
	 */
	public boolean causedDisaster;

	/**
	 * Rockets fly this many tiles per second of animation time
	 */
	private static final float SPEED = 4f;

	private BuildingDraft launcherDraft;

	public RocketController(City city, FlyingTrafficHandler handler, int id) {
		super(city, handler, id);
		launcherDraft = (BuildingDraft) Drafts.ALL.get("$mltry_rocketlauncher00");
	}

	@Override
	public void nextDay() {
		if (launcherDraft == null || launcherDraft.spawnProb <= 0)
			return;
		int radius = Math.max(Math.round(launcherDraft.spawnRadius), 3);
		for (Building launcher : new SafeListAccessor<>(city.buildings.getBuildingsOfDraft(launcherDraft))) {
			if (launcher == null || !launcher.isWorking() || Resources.RND.nextFloat() >= launcherDraft.spawnProb)
				continue;
			int centerX = launcher.x + launcher.draft.width / 2;
			int centerY = launcher.y + launcher.draft.height / 2;
			for (int i = 0; i < 8; i++) {
				int x = centerX + Resources.RND.nextInt(2 * radius + 1) - radius;
				int y = centerY + Resources.RND.nextInt(2 * radius + 1) - radius;
				// Like the aim tool, no target within 2 tiles of the launcher
				if (city.isValid(x, y) && Math.max(Math.abs(x - centerX), Math.abs(y - centerY)) > 2) {
					launch(launcher, x, y);
					break;
				}
			}
		}
	}

	/**
	 * Fires a rocket from the launcher's center at tile x, y. Returns null without a rocket draft.
	 */
	public FlyingObject launch(Building launcher, int x, int y) {
		FlyingObjectDraft draft = getDraft(1);
		if (draft == null)
			return null;
		int startX = launcher.x + launcher.draft.width / 2;
		int startY = launcher.y + launcher.draft.height / 2;
		int dir = getDirTo(startX, startY, x, y);
		FlyingObject rocket = handler.spawn(draft, startX, startY, dir, 0, id);
		rocket.nextHeight = Math.round(launcher.draft.spawnHeight);
		rocket.speed = SPEED;
		rocket.data = City.pack(x, y);
		rocket.data2 = rocket.nextHeight;
		return rocket;
	}

	@Override
	public void onTarget(FlyingObject rocket) {
		int x = rocket.x + Direction.differenceX(rocket.dir);
		int y = rocket.y + Direction.differenceY(rocket.dir);
		int targetX = City.unpackX((int) rocket.data);
		int targetY = City.unpackY((int) rocket.data);
		int dir = getDirTo(x, y, targetX, targetY);
		if (dir == 0 || !city.isValid(x, y)) {
			// Strike
			if (city.isValid(x, y)) {
				MeteoriteDisaster disaster = ((DefaultCatastrophe) city.components[CityComponent.TYPE_CATASTROPHE]).getDisaster(MeteoriteDisaster.class);
				if (disaster.issue(x, y))
					causedDisaster = true;
			}
			handler.remove(rocket);
			return;
		}
		// Comes down over the last two tiles
		int distance = Math.abs(targetX - x) + Math.abs(targetY - y);
		int height = distance <= 2 ? (int) rocket.data2 * (distance - 1) / 2 : (int) rocket.data2;
		rocket.flyTo(dir, dir, height);
	}
}
