/*
 * Declares a continuation that is resumed with a result and exposes its context.
 */
package coroutine;

public interface ContinuationContext {

    public void resumeWith(Object result);

    public CoroutineContext getContext();
}
