/*
 * A status carrying an existing InstalledApp, compared and hashed by that app alone.
 */
package app.catalog;

import kotlin.jvm.internal.Intrinsics;

public final class SkippedState extends AppStatus {
    public final InstalledApp existing;

    public SkippedState(InstalledApp existing) {
        this.existing = existing;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SkippedState)) {
            return false;
        }
        return Intrinsics.areEqual(this.existing, ((SkippedState) other).existing);
    }

    public int hashCode() {
        // This calls hashCode on existing, so it must be non-null even though equals tolerates
        // null.
        return this.existing.hashCode();
    }

    public String toString() {
        return "Skipped(existing=" + this.existing + ")";
    }
}
