/*
 * Turns an integer resource id into a display string.
 */
package info.zenromex.theotown.theotownmod.stapel2d.gamestack;

public interface Translator {

	String translate(int id);
}
