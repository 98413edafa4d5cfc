package coroutine;

/**
 * The key an {@link Element} is stored and looked up under in a {@link CoroutineContext}.
 */
public interface Key {
}
