package coroutine;

/**
 * An element looked up under {@link InterceptorKey}.
 */
public interface CoroutineElement extends Element {
}
