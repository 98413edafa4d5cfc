/*
 * Keeps a catalog's raw text together with the Catalog built from it, so the two can be compared
 * and passed around as one value.
 */
package app.catalog;

import kotlin.jvm.internal.Intrinsics;

public final class FetchedCatalog {
    public final Catalog catalog;
    public final String rawText;

    public FetchedCatalog(String rawText, Catalog catalog) {
        this.rawText = rawText;
        this.catalog = catalog;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FetchedCatalog)) {
            return false;
        }
        FetchedCatalog fetchedCatalog = (FetchedCatalog) other;
        return Intrinsics.areEqual(this.rawText, fetchedCatalog.rawText) && Intrinsics.areEqual(this.catalog, fetchedCatalog.catalog);
    }

    public int hashCode() {
        // Unlike equals, which is null-safe, hashing calls methods on both fields, so both must be
        // non-null.
        return this.catalog.hashCode() + (this.rawText.hashCode() * 31);
    }

    public String toString() {
        return "FetchedCatalog(rawText=" + this.rawText + ", catalog=" + this.catalog + ")";
    }
}
