package coroutine;

import java.io.Serializable;

import functions.BinaryFunction;
import runtime.NullChecks;

/**
 * The empty coroutine context.
 */
public final class EmptyContext implements CoroutineContext, Serializable {

    /**
     * ContextFolder detects emptiness with ==, so empty contexts must be this instance.
     */
    public static final EmptyContext instance = new EmptyContext();

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        NullChecks.checkNotNullParameter(context, "context");
        return context;
    }

    @Override
    public final Element get(Key key) {
        NullChecks.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public final CoroutineContext minusKey(Key key) {
        NullChecks.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public final Object fold(Object initial, BinaryFunction operation) {
        // There are no elements, so operation is never invoked and initial is returned unchanged.
        return initial;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }

}
