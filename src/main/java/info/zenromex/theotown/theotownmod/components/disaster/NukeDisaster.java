/*
 * Sets off nukes at a tile. issue flashes the screen, plays an impact sound, wrecks buildings
 * within a random radius and records a Nuke. draw() renders each recorded Nuke as an enlarged
 * mushroom-cloud animation whose frame follows getProgess, and update() drops a Nuke once that
 * progress reaches 1. A nuclear plant destroyed in the blast chains into another issue at its
 * centre. issue refuses while any Nuke is still recorded, and nothing is saved.
 */
package info.zenromex.theotown.theotownmod.components.disaster;

import info.zenromex.theotown.theotownmod.components.DefaultSoundManager;
import info.zenromex.theotown.theotownmod.components.soundsource.AreaSoundSource;
import info.zenromex.theotown.theotownmod.draft.AnimationDraft;
import info.zenromex.theotown.theotownmod.map.IsoConverter;
import info.zenromex.theotown.theotownmod.map.components.Catastrophe;
import info.zenromex.theotown.theotownmod.map.components.CityComponent;
import info.zenromex.theotown.theotownmod.map.components.Disaster;
import info.zenromex.theotown.theotownmod.map.objects.Building;
import info.zenromex.theotown.theotownmod.resources.Drafts;
import info.zenromex.theotown.theotownmod.resources.Resources;
import info.zenromex.theotown.theotownmod.resources.Settings;
import info.zenromex.theotown.theotownmod.resources.SoundType;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Engine;
import info.zenromex.theotown.theotownmod.stapel2d.drawing.Image;
import info.zenromex.theotown.theotownmod.util.Functions;
import info.zenromex.theotown.theotownmod.util.json.JsonReader;
import info.zenromex.theotown.theotownmod.util.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NukeDisaster extends Disaster {
	
	private static final class Nuke {
		
		int startAnimTime;
		int x;
		int y;
		
	}
	
	private List<Nuke> nukes = new ArrayList<Nuke>();
	private AnimationDraft animationDraft = (AnimationDraft) Drafts.ALL.get("$mushroomcloud00");
	
	private float getProgess(Nuke nuke) {
		int t = date.getAnimationTime();
		// Progress climbs by 1 over 800 animation-time units per frame (200 times 4); with 10
		// frames a nuke ends after 8000 units. A start time ahead of the current time gives 1, so
		// update removes that nuke.
		return t < nuke.startAnimTime ? 1 : (t - nuke.startAnimTime) / 200f / animationDraft.frames.length / 4;
	}
		
	@Override
	public final void draw(Engine e) {
		if (nukes.isEmpty())
			return;
		for (int i=0; i<nukes.size(); i++) {
			Nuke nuke = nukes.get(i);
			// Shifts the anchor 4 tiles back on both axes, the same offset the 9x9 sound area in
			// issue uses.
			float x = city.originalToRotatedX(nuke.x, nuke.y) - 4;
			float y = city.originalToRotatedY(nuke.x, nuke.y) - 4;
			IsoConverter iso = city.iso;
			int px = Math.round(iso.isoToAbsX(x, y));
			int py = Math.round(iso.isoToAbsY(x, y));
			Image atlas = Resources.IMAGE_WORLD;
			float state = getProgess(nuke);
			state = Math.max(state, 0);
			// Maps progress to a frame position for a cross-fade. With 10 frames, progress 0.5
			// gives 4, and subtracting 0.5 gives 3.5, so frames 3 and 4 blend at 0.5. The cap at
			// length - 0.9 keeps the ceiling index inside the frame array.
			state *= animationDraft.frames.length - 2;
			state = Math.min(state, animationDraft.frames.length - 0.9f);
			state -= 0.5f;
			state = Math.max(state, 0);
			int a = (int) Math.floor(state);
			int b = (int) Math.ceil(state);
			float state2 = state - a;
			
			float prevScaleX = e.scaleX;
			float prevScaleY = e.scaleY;
			e.setScale(9 * prevScaleX, 9 * prevScaleY);
			
			e.setTransparency(Math.round(255 - 255 * Functions.interpolate(state2)));
			e.drawImage(atlas, px, py, animationDraft.frames[a]);
			if (a != b) {
				e.setTransparency(Math.round(255 * Functions.interpolate(state2)));
				e.drawImage(atlas, px, py, animationDraft.frames[b]);
			}
			
			// Restores the scale so later drawing is not enlarged.
			e.setScale(prevScaleX, prevScaleY);
		}
	}

	@Override
	public final boolean isActive() {
		return !nukes.isEmpty();
	}

	@Override
	public final boolean isAutoEnabled() {
		return Settings.disasterNuke;
	}

	@Override
	public final boolean issue() {
		return false;
	}

	@Override
	public final boolean issue(int x, int y) {
		boolean valid = false;
		if (!isActive()) {
			valid = true;
		}
		if (valid) {
			((Catastrophe) city.components[CityComponent.TYPE_CATASTROPHE]).issueFlash();
			
			((DefaultSoundManager) city.components[15]).playOnce(Resources.SOUND_METEORITE_IMPACT, SoundType.GAME, new AreaSoundSource() {
				
				@Override
				public int getX() {
					return x - 4;
				}
				
				@Override
				public int getY() {
					return y - 4;
				}
				
				@Override
				public int getWidth() {
					return 9;
				}
				
				@Override
				public int getHeight() {
					return 9;
				}

				@Override
				protected boolean isValid() {
					return true;
				}
			});
			
			// Destroy buildings in a random radius of 16 to 31 tiles
			// Further tiles have a smaller chance of being destroyed
			int r = Resources.RND.nextInt(16) + 16;
			synchronized (city) {
				for (int ax = x - r; ax <= x + r; ax++) {
					for (int ay = y - r; ay <= y + r; ay++) {
						float d = (float) Math.sqrt((ax - x) * (ax - x) + (ay - y) * (ay - y));
						// Stretching each distance by a random factor in [1, 2) roughens the edge.
						// destroy then receives true with probability 1 - d / r, e.g. 0.5 for d 8
						// and r 16.
						d *= 1 + Resources.RND.nextFloat();
						if (d < r && city.isValid(ax, ay)) {
							Building b = city.getTile(ax, ay).building;
							modifier.destroy(ax, ay, Resources.RND.nextFloat() < 1 - d / r);
							// A nuclear plant that got destroyed sets off another nuke at its center
							if (b != null && b.draft.id.equals("$nuclearplant00")
									&& city.getTile(ax, ay).building != b) {
								// This nuke is recorded only after the loop, so the first chained
								// call still finds none active and goes ahead. Once that call has
								// recorded its own nuke, later chained calls from this blast
								// return false.
								issue(b);
							}
						}
					}
				}
			}
			
			Nuke nuke = new Nuke();
			nuke.startAnimTime = date.getAnimationTime();
			nuke.x = x;
			nuke.y = y;
			nukes.add(nuke);
			return true;
		} else {
			return false;
		}
	}
	
	public final boolean issue(Building b) {
		// Integer centre of the footprint; e.g. x 10 with width 3 gives 11.
		return issue(b.x + b.draft.width / 2, b.y + b.draft.height / 2);
	}

	@Override
	public final void load(JsonReader in) throws IOException {
		while (in.hasNext()) {
			in.nextName();
			in.skipValue();
		}
	}
	
	@Override
	public final void save(JsonWriter out) throws IOException {
		
	}

	@Override
	public final void update() {
		for (int i=0; i<nukes.size(); i++) {
			float progress = getProgess(nukes.get(i));
			if (progress >= 1) {
				// Stepping the index back keeps the element that shifted into slot i from being
				// skipped.
				nukes.remove(i);
				i--;
			}
		} 
	}

}
