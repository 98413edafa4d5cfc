/*
 * A status carrying an installed app; two are equal when they wrap equal InstalledApp values.
 */
package app.catalog;

import kotlin.jvm.internal.Intrinsics;

public final class InstalledState extends AppStatus {
    public final InstalledApp app;

    public InstalledState(InstalledApp app) {
        this.app = app;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InstalledState)) {
            return false;
        }
        return Intrinsics.areEqual(this.app, ((InstalledState) other).app);
    }

    public int hashCode() {
        return this.app.hashCode();
    }

    public String toString() {
        // Prints as Installed(...), without the State suffix of the class name.
        return "Installed(app=" + this.app + ")";
    }
}
