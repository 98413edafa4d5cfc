/*
 * One row of the catalog list, joining an app's catalog entry (remote) and its local install
 * (installed), either of which may be null. It also carries the transient install progress and
 * error text. hasUpdate and isInstalled derive the row's state from these fields. equals and
 * hashCode cover every field, so the list differ notices any change.
 */
package app.catalog;

import kotlin.jvm.internal.Intrinsics;

public final class AppRow {
    public final String description;
    public final String error;
    public final String id;
    public final InstalledApp installed;
    public final Integer progress;
    public final RemotePackage remote;
    public final String title;

    public AppRow(String id, String title, String description, RemotePackage remote, InstalledApp installed, Integer progress, String error) {
        // id, title and description must be non-null, while the other four fields may be null to
        // mean absent.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(description, "description");
        this.id = id;
        this.title = title;
        this.description = description;
        this.remote = remote;
        this.installed = installed;
        this.progress = progress;
        this.error = error;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AppRow)) {
            return false;
        }
        AppRow appRow = (AppRow) other;
        return Intrinsics.areEqual(this.id, appRow.id) && Intrinsics.areEqual(this.title, appRow.title) && Intrinsics.areEqual(this.description, appRow.description) && Intrinsics.areEqual(this.remote, appRow.remote) && Intrinsics.areEqual(this.installed, appRow.installed) && Intrinsics.areEqual(this.progress, appRow.progress) && Intrinsics.areEqual(this.error, appRow.error);
    }

    public final boolean hasUpdate() {
        RemotePackage remotePackage = this.remote;
        if (remotePackage != null) {
            InstalledApp installedApp = this.installed;
            // An update needs both sides and a strictly higher catalog version: installed 2 with
            // remote 3 is an update, 3 with 3 is not, and a lower remote version never is.
            if (installedApp != null && remotePackage.version > installedApp.descriptor.version) {
                return true;
            }
        }
        return false;
    }

    public final boolean isInstalled() {
        return this.installed != null;
    }

    public int hashCode() {
        // This is a 31-multiplier chain over the fields in declaration order, where null fields
        // add 0, which keeps it consistent with equals.
        int iHashCode = (this.description.hashCode() + ((this.title.hashCode() + (this.id.hashCode() * 31)) * 31)) * 31;
        RemotePackage remotePackage = this.remote;
        int iHashCode2 = (iHashCode + (remotePackage == null ? 0 : remotePackage.hashCode())) * 31;
        InstalledApp installedApp = this.installed;
        int iHashCode3 = (iHashCode2 + (installedApp == null ? 0 : installedApp.hashCode())) * 31;
        Integer number = this.progress;
        int iHashCode4 = (iHashCode3 + (number == null ? 0 : number.hashCode())) * 31;
        String str = this.error;
        return iHashCode4 + (str != null ? str.hashCode() : 0);
    }

    public String toString() {
        return "AppRow(id=" + this.id + ", title=" + this.title + ", description=" + this.description + ", remote=" + this.remote + ", installed=" + this.installed + ", progress=" + this.progress + ", error=" + this.error + ")";
    }
}
