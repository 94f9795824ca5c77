/*
 * Base for one requirement check with its translated label; by default a requirement is excused in
 * sandbox mode and not marked important.
 */
package info.zenromex.theotown.theotownmod.draft.requirement;

import info.zenromex.theotown.theotownmod.map.City;
import info.zenromex.theotown.theotownmod.stapel2d.gamestack.Translator;

public abstract class SingleRequirement {

	public abstract boolean isFullfilled(City city);

	public abstract String localize(Translator translator);

	public boolean autoFullfilledInSandboxMode() {
		return true;
	}

	public boolean isImportant() {
		return false;
	}
}
