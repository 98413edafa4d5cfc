/*
 * A single shared instance serves as the key in every lookup.
 */
package coroutine;

/**
 * The key of the {@link CoroutineElement} that a context keeps outermost.
 */
public final class InterceptorKey implements Key {

    public static final InterceptorKey instance = new InterceptorKey();
}
