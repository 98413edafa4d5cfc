/*
 * Orders two objects by passing each to every selector in turn and comparing the Comparable
 * results. The first selector giving a non-zero result decides, and the selectors after it are not
 * invoked.
 */
package comparison;

import java.util.Comparator;

import kotlin.jvm.functions.Function1;

/**
 * Compares objects by a composite key: the selectors are tried in order, nulls sort first.
 */
public final class KeyComparator implements Comparator
{
    public final Function1[] selectors;

    public KeyComparator(Function1[] selectors)
    {
        this.selectors = selectors;
    }

    @Override
    public final int compare(Object x, Object y)
    {
        int result = 0;
        for (Function1 selector : selectors)
        {
            Comparable sx = (Comparable) selector.invoke(x);
            Comparable sy = (Comparable) selector.invoke(y);

            // Reference equality covers both-null. For example, results null and 5 give -1. An
            // empty selectors array returns 0.
            if (sx == sy) result = 0;
            else if (sx == null) result = -1;
            else if (sy == null) result = 1;
            else result = sx.compareTo(sy);
            if (result != 0) break;
        }
        return result;
    }
}
