/*
 * A locally installed app: its descriptor plus the name of the directory it is stored under.
 */
package app.catalog;

import kotlin.jvm.internal.Intrinsics;

public final class InstalledApp {
    public final AppDescriptor descriptor;
    public final String dirName;

    public InstalledApp(AppDescriptor descriptor, String dirName) {
        this.descriptor = descriptor;
        this.dirName = dirName;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InstalledApp)) {
            return false;
        }
        InstalledApp installedApp = (InstalledApp) other;
        return Intrinsics.areEqual(this.descriptor, installedApp.descriptor) && Intrinsics.areEqual(this.dirName, installedApp.dirName);
    }

    public int hashCode() {
        // Equality and hashing use both fields. hashCode calls methods on each of them, so neither
        // may be null.
        return this.dirName.hashCode() + (this.descriptor.hashCode() * 31);
    }

    public String toString() {
        return "InstalledApp(descriptor=" + this.descriptor + ", dirName=" + this.dirName + ")";
    }
}
