/*
 * Abstract builder over a shared context object; finalize is an optional no-op hook.
 */
package info.zenromex.theotown.theotownmod.stapel2d.util;

public abstract class Builder<T> {
	public T context;

	public Builder(T context) {
		this.context = context;
	}

	public void finalize() {}

	public abstract void build();
}
