/*
 * Starts empty, with a zero-length array and a size of 0.
 */
package collection;

/**
 * Values kept in an array; only the first {@link #size} slots are in use.
 */
public final class ArrayStore {
    public Object[] values = new Object[0];
    public int size;
}
