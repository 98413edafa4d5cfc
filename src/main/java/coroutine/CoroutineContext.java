package coroutine;

import kotlin.jvm.functions.Function2;

/**
 * A set of elements, each looked up by its key.
 */
public interface CoroutineContext {

    // Combines this context with the given one.
    public CoroutineContext plus(CoroutineContext element);

    //Get the element from the current coroutine context by its key if exists.
    public Element get(Key key);

    //Get the coroutine context without the element with the given key.
    public CoroutineContext minusKey(Key key);

    //Iterate this coroutine context with the operation, which takes an accumulator and the current element and returns the next value of the accumulator.
    public Object fold(Object initial, Function2 operation);

}
