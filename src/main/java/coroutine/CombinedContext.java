/*
 * Stores a coroutine context as a left-leaning chain in which each node adds one element to the
 * context on its left. Lookups walk from the newest element leftward, and removing a key rebuilds
 * only the part of the chain it changes.
 */
package coroutine;

import app.zenrerel.WebAppHelper;
import kotlin.jvm.functions.Function2;

/**
 * A context of several elements: {@link #element} added on top of the context {@link #left}.
 */
public final class CombinedContext implements CoroutineContext {
    public final Element element;
    public final CoroutineContext left;

    public CombinedContext(Element element, CoroutineContext left) {
        this.element = element;
        this.left = left;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return WebAppHelper.plusContext(this, context);
    }

    @Override
    public Element get(Key key) {
        CoroutineContext current = this;
        // The newest element is checked first, so a key present twice resolves to the outer
        // element.
        while (current instanceof CombinedContext) {
            CombinedContext combined = (CombinedContext) current;
            Element found = combined.element.get(key);
            if (found != null) {
                return found;
            }
            current = combined.left;
        }
        return current.get(key);
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        // For example, with A on the left and B as element, removing B's key gives back A alone,
        // the left context.
        if (element.get(key) != null) {
            return left;
        }
        CoroutineContext newLeft = left.minusKey(key);
        if (newLeft == left) {
            return this;
        }
        // Removing A's key leaves an empty left context, so B is returned alone instead of a node
        // with nothing on its left.
        return newLeft == EmptyContext.instance ? element : new CombinedContext(element, newLeft);
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        // The left side is folded first, so operation sees elements oldest first.
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public String toString() {
        return "[" + fold("", ContextFolder.stringFolder) + "]";
    }
}
