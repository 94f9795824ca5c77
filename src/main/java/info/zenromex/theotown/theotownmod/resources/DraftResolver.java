/*
 * Resolves a draft by id from Drafts.ALL, deferring the lookup into a Getter held by a LazyGetter.
 */
package info.zenromex.theotown.theotownmod.resources;

import info.zenromex.theotown.theotownmod.draft.Draft;
import info.zenromex.theotown.theotownmod.stapel2d.util.Getter;
import info.zenromex.theotown.theotownmod.stapel2d.util.LazyGetter;

public class DraftResolver<T extends Draft> extends LazyGetter<T> {

    @SuppressWarnings("unchecked")
    public DraftResolver(final String id) {
        super(new Getter<T>() {
            @Override
            public final T get() {
                // Unchecked cast: a missing id gives null, and a draft of another type fails only
                // where the caller uses it as T.
                return (T) Drafts.ALL.get(id);
            }
        });
    }
}
