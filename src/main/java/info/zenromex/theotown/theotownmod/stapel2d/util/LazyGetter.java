package info.zenromex.theotown.theotownmod.stapel2d.util;

/**
 * Asks its source on first use and keeps the value. A null answer is not kept, so the source is
 * asked again until it has a value.
 */
public class LazyGetter<T> implements Getter<T> {
	private final Getter<T> source;
	private volatile T value;

	public LazyGetter(Getter<T> source) {
		this.source = source;
	}

	@Override
	public T get() {
		if (value == null) {
			value = source.get();
		}
		return value;
	}
}
