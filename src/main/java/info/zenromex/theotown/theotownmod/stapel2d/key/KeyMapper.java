package info.zenromex.theotown.theotownmod.stapel2d.key;

import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects the keys the view receives on the UI thread and hands them to the frame thread. A key
 * counts as hit during the one frame after it went down; codes are those of KeyEvent.
 */
public final class KeyMapper {
	/**
	 * Keys that went down since the last update.
	 */
	private Set<Integer> newHits = new HashSet<Integer>();
	/**
	 * Keys that count as hit in the current frame.
	 */
	private Set<Integer> hits = new HashSet<Integer>();

	/**
	 * Takes key downs and ups alike; only the first down of a held key is a hit.
	 */
	public synchronized void map(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
			newHits.add(event.getKeyCode());
		}
	}

	/**
	 * Called once per frame before the stages are updated.
	 */
	public synchronized void update() {
		Set<Integer> last = hits;
		hits = newHits;
		newHits = last;
		newHits.clear();
	}

	public synchronized boolean keyHit(int keyCode) {
		return hits.contains(keyCode);
	}
}
