/*
 * A single shared empty instance that callers start from.
 */
package extras;

/**
 * The extras that {@link DefaultExtras} start from when none are given: empty.
 */
public final class ExtrasDefaults {
    public static final Extras initial = new Extras() {
    };

    private ExtrasDefaults() {
    }
}
