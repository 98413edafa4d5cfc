/*
 * Holds two objects and an int kind as public final fields, all fixed by the single constructor.
 */
package holder;

/** Two views held together: the web app screen's root and its WebView. */
public final class ViewPair {
    public final Object first;
    public final int kind;
    public final Object second;

    public ViewPair(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }
}
