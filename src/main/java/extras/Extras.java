/*
 * The map keeps entries in the order they were first added.
 */
package extras;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra values handed along with a request, by key.
 */
public abstract class Extras {
    public final Map<Object, Object> mMap = new LinkedHashMap<>();
}
