/*
 * Mutable holder whose get returns the one stored value and set replaces it.
 */
package info.zenromex.theotown.theotownmod.stapel2d.util;

public final class SimpleValue<T> implements Value<T> {
	private T v;

	public SimpleValue(T v) {
		this.v = v;
	}

	@Override
	public final T get() {
		return v;
	}

	@Override
	public final void set(T v) {
		this.v = v;
	}
}
