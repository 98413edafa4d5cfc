package lifecycle;

import androidx.lifecycle.K_2;

import collection.ArrayStore;

/**
 * {@code K_2} implementation which keeps its values in an {@link ArrayStore}.
 * <p>
 * {@link #a()} empties the store; while the store still holds a value it throws
 * {@link ClassCastException} instead.
 */
public class StoreViewModel extends K_2 {
    public final ArrayStore store = new ArrayStore();

    /**
     * Only an empty store reaches the clearing loop. A non-empty store throws before any slot or
     * size changes.
     */
    @Override
    public final void a() {
        ArrayStore store = this.store;
        int size = store.size;
        // Any stored value fails the cast to the expected value type.
        if (size > 0) {
            // Reads slot 0 first, so a null there surfaces as NullPointerException.
            store.values[0].getClass();
            throw new ClassCastException();
        }
        Object[] values = store.values;
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }
        store.size = 0;
    }
}
