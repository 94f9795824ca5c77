/*
 * Composite builder that runs its child builders in the order they were added.
 */
package info.zenromex.theotown.theotownmod.stapel2d.util;

import java.util.ArrayList;
import java.util.List;

public final class BuilderGroup<T> extends Builder<T> {
	private List<Builder<T>> builders = new ArrayList<Builder<T>>();

	public BuilderGroup(T context) {
		super(context);
	}

	public final void addBuilder(Builder<T> b) {
		builders.add(b);
	}

	/**
	 * Every child builds before any child finalizes, so finalize hooks can rely on all builds
	 * being done.
	 */
	@Override
	public final void build() {
		for (Builder<T> b : builders)
			b.build();
		for (Builder<T> b : builders)
			b.finalize();
	}
}
