/*
 * Accepts a value of type T, the write-side counterpart of Getter.
 */
package info.zenromex.theotown.theotownmod.stapel2d.util;

public interface Setter<T> {
	void set(T object);
}
