/*
 * Chooses among three ad network stages. Entering pops this stage, then pushes the first sub-stage
 * in list order whose isLoaded reports true, and logs every network's state to analytics as loaded
 * (l) or not (n). isLoaded tells callers whether any network has an ad ready.
 */
package info.zenromex.theotown.theotownmod.stages;

import info.zenromex.theotown.theotownmod.Analytics;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Stage;
import info.zenromex.theotown.theotownmod.stapel2d.util.Setter;
import info.zenromex.theotown.theotownmod.util.Loadable;

import java.util.ArrayList;
import java.util.List;

/**
 * A virtual stage that presents you a video ad on one of the connected networks.
 */
public final class VideoAdStage extends Stage {

	private List<Stage> stages;
	
	/**
	 * All three stages get the same setter; the order of this list sets the preference in enter.
	 */
	public VideoAdStage(Setter<Boolean> iron) {
		stages = new ArrayList<>();
		stages.add(new IronSrcVideoAdStage(iron));
		stages.add(new VungleVideoAdStage(iron));
		stages.add(new AdMobVideoAdStage(iron));
	}

	@Override
	public void prepare() {

	}

	@Override
	public void enter() {
		// Popping first means the chosen stage takes this stage's place, and nothing stays pushed
		// when no ad is ready.
		stack.pop();
		
		String log = "";
		Stage representative = null;
		for (int i = 0; i < stages.size(); i++) {
			Stage stage = stages.get(i);
			// Every sub-stage must implement Loadable, or this cast throws ClassCastException.
			if (((Loadable) stage).isLoaded()) {
				if (representative == null) representative = stage;
				log += stage.toString() + "(l) ";
			}
			else log += stage.toString() + "(n) ";
		}
		
		if (representative != null) {
			Analytics.instance.logEvent("Video ad", "Show " + representative.toString(), log);
			stack.push(representative);
		}
		else Analytics.instance.logEvent("Video ad", "Nothing to show", log);
	}

	@Override
	public void update() {

	}

	@Override
	public void leave() {

	}

	@Override
	public void drop() {

	}
	
	public boolean isLoaded() {
		for (int i = 0; i < stages.size(); i++) {
			if (((Loadable) stages.get(i)).isLoaded()) {
				return true;
			}
		}
		return false;
	}
}
