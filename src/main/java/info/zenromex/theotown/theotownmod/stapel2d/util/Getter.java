/*
 * Supplies a value of type T on demand, with no arguments.
 */
package info.zenromex.theotown.theotownmod.stapel2d.util;

public interface Getter<T> {
	T get();
}
