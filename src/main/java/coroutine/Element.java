package coroutine;

/**
 * A {@link CoroutineContext} which is a single keyed element.
 */
public interface Element extends CoroutineContext {


    /**
     * Returns the key of this element.
     *
     * @return the key this element is stored under.
     */
    Key getKey();
}
