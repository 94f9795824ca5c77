/*
 * Mutable pair of public fields; clone makes a new pair holding the same two references.
 */
package info.zenromex.theotown.theotownmod.stapel2d.util;

public final class Tuple<A, B> implements Cloneable {
	public A first;
	public B second;

	/**
	 * Copy constructor used by clone.
	 */
	private Tuple(Tuple<A, B> clone) {
		this(clone.first, clone.second);
	}

	public Tuple(A first, B second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		return new Tuple<A, B>(this);
	}

	@Override
	public final String toString() {
		return "(" + first + ", " + second + ")";
	}
}
