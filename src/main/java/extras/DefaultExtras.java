package extras;

import kotlin.jvm.internal.Intrinsics;

/**
 * {@link Extras} that start out as a copy of other extras.
 * <p>
 * Without an argument the copy is taken from {@link ExtrasDefaults#initial}.
 */

public final class DefaultExtras extends Extras {
    /**
     * Takes its entries from ExtrasDefaults.initial at the moment of construction.
     */
    public DefaultExtras() {
        this(ExtrasDefaults.initial);
    }

    /**
     * Creates extras holding the values of the given extras.
     *
     * @param initialExtras existing extras. They will be copied to the new {@link Extras} map.
     */
    public DefaultExtras(Extras initialExtras) {
        // Fails fast on null before the copy reads initialExtras.mMap.
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        mMap.putAll(initialExtras.mMap);
    }
}
