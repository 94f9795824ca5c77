package rx.exceptions;

import java.util.HashSet;
import java.util.Set;

import rx.plugins.RxJavaPlugins;

/**
 * Attaches the value that provoked an error to the error's cause chain.
 */
public final class OnErrorThrowable extends RuntimeException {

    /**
     * Appends an {@link OnNextValue} holding the given value as the last cause of the throwable.
     *
     * @param throwable
     *            the cause of the error
     * @return the throwable with the value attached
     */
    public static Throwable addValueAsLastCause(Throwable throwable, Object value) {
        // A null throwable is replaced so the value can still be attached.
        if (throwable == null) {
            throwable = new NullPointerException();
        }
        // The value goes at the end of the cause chain, after any existing causes.
        Throwable lastCause = Exceptions.getFinalCause(throwable);
        /*
        * Check whether values are same instance which indicates that we have already
        * attempted to add this value as cause. Hence just use == rather
        * than equals() to check if they are the same.
        */
        if (!(lastCause instanceof OnNextValue && ((OnNextValue) lastCause).value == value)) {
            Exceptions.addCause(throwable, new OnNextValue(value));
        }
        return throwable;
    }

    /**
     * Custom {@link RuntimeException} that can contain the onNext value.
     */
    public static final class OnNextValue extends RuntimeException {
        /**
         * Compared by identity in addValueAsLastCause to avoid attaching the same value twice.
         */
        final Object value;

        public OnNextValue(Object value) {
            // The message is built once here, so describe decides which methods are ever called on
            // the value.
            super("OnError while emitting onNext value: " + describe(value));
            this.value = value;
        }

        /**
         * Renders the value without calling {@link Object#toString()} on unknown types.
         */
        private static String describe(Object value) {
            if (value == null) {
                return "null";
            }
            // map common cases directly to avoid any calls to buggy user code
            if (Primitives.INSTANCE.contains(value.getClass())) {
                // use direct `toString()` invocation
                return value.toString();
            } else if (value instanceof String) {
                // no need to call toString() as it is a String
                return (String) value;
            } else if (value instanceof Enum) {
                // `name()` in Enum is final, so it's safe to call
                return ((Enum<?>) value).name();
            }

            // any other type is described by its class name only
            RxJavaPlugins.getInstance().getErrorHandler();
            // For example, an ArrayList value gives "java.util.ArrayList.class".
            return value.getClass().getName() + ".class";
        }

        /**
         * Boxed types whose toString is called directly; filled once at class load and only read
         * afterwards.
         */
        static final class Primitives {
            static final Set<Class<?>> INSTANCE = new HashSet<Class<?>>();
            static {
                INSTANCE.add(Boolean.class);
                INSTANCE.add(Character.class);
                INSTANCE.add(Byte.class);
                INSTANCE.add(Short.class);
                INSTANCE.add(Integer.class);
                INSTANCE.add(Long.class);
                INSTANCE.add(Float.class);
                INSTANCE.add(Double.class);
            }
        }
    }
}
