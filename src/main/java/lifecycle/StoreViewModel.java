package lifecycle;

import androidx.lifecycle.ViewModel;

import collection.ArrayStore;

/**
 * {@link ViewModel} which keeps its values in an {@link ArrayStore}.
 * <p>
 * {@link #onCleared()} empties the store; while the store still holds a value it throws
 * {@link ClassCastException} instead.
 */
public class StoreViewModel extends ViewModel {
    public final ArrayStore store = new ArrayStore();

    /**
     * Only an empty store reaches the clearing loop. A non-empty store throws before any slot or
     * size changes.
     */
    @Override
    public final void onCleared() {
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
