/*
 * A condition that can be saved and checked: evaluate reports whether it currently holds.
 */
package info.zenromex.theotown.theotownmod.map.components;

import info.zenromex.theotown.theotownmod.util.Saveable;

public interface AbstractCondition extends Saveable {
	public boolean evaluate();
}
