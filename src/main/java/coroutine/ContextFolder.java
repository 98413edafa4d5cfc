/*
 * Supplies the two-argument step functions used when folding a context. stringFolder builds a
 * comma separated description, and contextFolder merges each element into an accumulated context.
 * Both are shared instances, and invoke picks its behavior from mode.
 */
package coroutine;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Fold step over context elements: mode 0 joins them into a comma separated string,
 * any other mode adds the element to the accumulated context.
 */
public final class ContextFolder extends Lambda implements Function2 {

    public static final ContextFolder stringFolder = new ContextFolder(2, 0);
    public static final ContextFolder contextFolder = new ContextFolder(2, 1);

    public ContextFolder(int arity, int mode) {
        // Arity 2 matches the accumulator and element passed to invoke.
        super(arity);
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object acc, Object element) {
        switch (mode) {
            case 0:
                String string = (String) acc;
                Element current = (Element) element;
                // An empty accumulator means no element has been added yet, so no separator is
                // written. Folding A then B from "" gives "A, B".
                return string.length() == 0 ? current.toString() : (string + ", " + current);

            default:
                CoroutineContext coroutineContext = (CoroutineContext) acc;
                Element coroutineElement = (Element) element;

                // Any element with the same key is removed first, so the folded element replaces
                // it and no key appears twice.
                final CoroutineContext minusKey = coroutineContext.minusKey(coroutineElement.getKey());
                // When nothing else remains, the element alone is the result.
                if (minusKey == EmptyContext.instance) {
                    coroutineContext = coroutineElement;
                } else {
                    // An element stored under the interceptor key is kept outermost.
                    final InterceptorKey key = InterceptorKey.instance;
                    final CoroutineElement interceptor = (CoroutineElement) minusKey.get(key);
                    if (interceptor == null) {
                        coroutineContext = new CombinedContext(coroutineElement, minusKey);
                    } else {
                        final CoroutineContext left = minusKey.minusKey(key);
                        if (left == EmptyContext.instance) {
                            coroutineContext = new CombinedContext(interceptor, coroutineElement);
                        } else {
                            coroutineContext = new CombinedContext(interceptor, (CoroutineContext) new CombinedContext(coroutineElement, left));
                        }

                    }
                }
                return coroutineContext;
        }
    }

    public final int mode;
}
