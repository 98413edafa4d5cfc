/*
 * A parsed catalog document: its schema version, an optional name and generation text, and the
 * list of remote packages. Equality, hashing and toString cover all four fields.
 */
package app.catalog;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class Catalog {
    public final String generated;
    public final String name;
    public final ArrayList<RemotePackage> packages;
    public final int schemaVersion;

    public Catalog(int schemaVersion, String name, String generated, ArrayList<RemotePackage> packages) {
        this.schemaVersion = schemaVersion;
        this.name = name;
        this.generated = generated;
        this.packages = packages;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Catalog)) {
            return false;
        }
        Catalog catalog = (Catalog) other;
        // packages is compared with ArrayList.equals, element by element in order, so the same
        // packages in a different order make a different catalog. packages must be non-null here
        // and in hashCode, while name and generated may be null.
        return this.schemaVersion == catalog.schemaVersion && Intrinsics.areEqual(this.name, catalog.name) && Intrinsics.areEqual(this.generated, catalog.generated) && this.packages.equals(catalog.packages);
    }

    public int hashCode() {
        int iHashCode = Integer.hashCode(this.schemaVersion) * 31;
        String str = this.name;
        int iHashCode2 = (iHashCode + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.generated;
        return this.packages.hashCode() + ((iHashCode2 + (str2 != null ? str2.hashCode() : 0)) * 31);
    }

    public String toString() {
        return "Catalog(schemaVersion=" + this.schemaVersion + ", name=" + this.name + ", generated=" + this.generated + ", packages=" + this.packages + ")";
    }
}
