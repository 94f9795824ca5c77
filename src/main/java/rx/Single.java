package rx;

import rx.functions.Action1;

/**
 * The Single class implements the Reactive Pattern for a single value response.
 *
 * @param <T>
 *          the type of the item that will be emitted by the Single.
 */
public final class Single<T> {
    /**
     * OnSubscribe interface that is used by {@link Single}.
     * <p>
     * This extends {@code Action1} so the implementing class can be conveniently represented as
     * a lambda.
     *
     * @param <T> the value type
     */
    public interface OnSubscribe<T> extends Action1<SingleSubscriber<? super T>> {
    }
}
