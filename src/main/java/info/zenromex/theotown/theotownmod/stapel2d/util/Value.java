/*
 * Combines Getter and Setter into one readable and writable value.
 */
package info.zenromex.theotown.theotownmod.stapel2d.util;

public interface Value<T> extends Getter<T>, Setter<T> {

}
