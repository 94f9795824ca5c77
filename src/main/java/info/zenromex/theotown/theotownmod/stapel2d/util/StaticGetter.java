/*
 * Getter that returns the value given at construction on each call.
 */
package info.zenromex.theotown.theotownmod.stapel2d.util;

public final class StaticGetter<T> implements Getter<T> {
	T value;

	public StaticGetter(T value) {
		this.value = value;
	}

	@Override
	public final T get() {
		return value;
	}
}
