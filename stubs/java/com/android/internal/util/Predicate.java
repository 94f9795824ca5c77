// Stand-in for the framework's com.android.internal.util.Predicate, which Android 15 no longer has.
package com.android.internal.util;

/**
 * A test on one value.
 */
public interface Predicate<T> {

    boolean apply(T t);
}
