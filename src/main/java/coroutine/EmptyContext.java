/*
 * Implements the context with no elements as a serializable single instance. plus returns the
 * other context unchanged, get finds nothing, minusKey returns this instance, and fold returns the
 * initial value. Other code tests for emptiness by comparing against instance with ==.
 */
package coroutine;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * The empty coroutine context.
 */
public final class EmptyContext implements CoroutineContext, Serializable {

    public static final EmptyContext instance = new EmptyContext();

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context;
    }

    @Override
    public final Element get(Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public final CoroutineContext minusKey(Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        // With no elements the operation is never invoked. For example, stringFolder folded from
        // "" yields "".
        return initial;
    }

    @Override
    public final int hashCode() {
        // Only one instance is meant to exist, so a constant hash agrees with identity equality.
        return 0;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }

    // A deserialized copy resolves to the one instance, so the == checks still hold.
    private Object readResolve() {
        return instance;
    }

}
