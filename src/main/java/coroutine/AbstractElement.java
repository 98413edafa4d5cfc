/*
 * Gives a single keyed element its context behavior. getKey returns the key fixed at construction.
 * plus, get and minusKey hand this element to WebAppHelper. fold applies the operation once to the
 * initial value and this element.
 */
package coroutine;

import kotlin.jvm.functions.Function2;
import app.zenrerel.WebAppHelper;

/**
 * Base {@link Element} that holds the key it is stored under.
 */
public abstract class AbstractElement implements Element {

    public final Key key;

    public AbstractElement(Key key) {
        this.key = key;
    }

    @Override
    public final Key getKey() {
        return key;
    }

    @Override
    public final CoroutineContext plus(final CoroutineContext context) {
        return WebAppHelper.plusContext(this, context);
    }

    @Override
    public Element get(Key key) {
        return WebAppHelper.getElementByKey(this, key);
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        return WebAppHelper.removeKey(this, key);
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        // A lone element is a one-item context, so folding it is a single step with no recursion.
        return operation.invoke(initial, this);
    }
}
