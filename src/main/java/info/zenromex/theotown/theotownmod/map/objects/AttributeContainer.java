/*
 * Declares one query that reports whether the implementer is unhappy.
 */
package info.zenromex.theotown.theotownmod.map.objects;

public interface AttributeContainer {

    boolean isUnhappy();

}
