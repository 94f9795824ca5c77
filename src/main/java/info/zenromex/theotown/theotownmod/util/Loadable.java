/*
 * Declares a single check for whether an object is loaded.
 */
package info.zenromex.theotown.theotownmod.util;

public interface Loadable {
    public boolean isLoaded();
}
