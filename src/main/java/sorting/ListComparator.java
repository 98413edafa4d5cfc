/*
 * Orders rows by title with String.CASE_INSENSITIVE_ORDER, so "clock" sorts before "Notes"; kind
 * only decides where the title is read from.
 */
package sorting;

import java.util.Comparator;

import app.catalog.AppRow;
import app.catalog.InstalledApp;

/** kind 1 sorts list rows by title, kind 2 installed apps by title, both ignoring case. */
public final class ListComparator implements Comparator<Object> {
    public final int kind;

    public ListComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        return String.CASE_INSENSITIVE_ORDER.compare(title(a), title(b));
    }

    private String title(Object item) {
        // Every kind other than 1 takes the InstalledApp path, and an item of the other type
        // throws ClassCastException.
        return kind == 1 ? ((AppRow) item).title : ((InstalledApp) item).descriptor.title;
    }
}
