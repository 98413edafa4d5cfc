/*
 * Immutable value for one catalog entry: id, version, title, description, a file reference with
 * its size and sha256 value, an optional icon and the minimum shell version. Equality, hashing and
 * the string form all cover the same nine fields.
 */
package app.catalog;

import kotlin.jvm.internal.Intrinsics;

/** A package offered by the remote catalog. */
public final class RemotePackage {
  public final String id;
  public final int version;
  public final String title;
  public final String description;
  public final String file;
  public final long size;
  public final String sha256;
  public final String icon;
  public final int minShellVersion;

  public RemotePackage(
      String id,
      int version,
      String title,
      String description,
      String file,
      long size,
      String sha256,
      String icon,
      int minShellVersion) {
    this.id = id;
    this.version = version;
    this.title = title;
    this.description = description;
    this.file = file;
    this.size = size;
    this.sha256 = sha256;
    this.icon = icon;
    this.minShellVersion = minShellVersion;
  }

  @Override
  public boolean equals(Object o) {
    // Checks identity first, then compares field by field and stops at the first mismatch; the
    // null-safe areEqual calls let a null icon equal another null icon.
    if (this == o) {
      return true;
    }
    if (!(o instanceof RemotePackage)) {
      return false;
    }
    RemotePackage other = (RemotePackage) o;
    if (!Intrinsics.areEqual(id, other.id)) {
      return false;
    }
    if (version != other.version) {
      return false;
    }
    if (!Intrinsics.areEqual(title, other.title)) {
      return false;
    }
    if (!Intrinsics.areEqual(description, other.description)) {
      return false;
    }
    if (!Intrinsics.areEqual(file, other.file)) {
      return false;
    }
    if (size != other.size) {
      return false;
    }
    if (!Intrinsics.areEqual(sha256, other.sha256)) {
      return false;
    }
    if (!Intrinsics.areEqual(icon, other.icon)) {
      return false;
    }
    return minShellVersion == other.minShellVersion;
  }

  @Override
  public int hashCode() {
    // Only icon is null-checked here and hashes as 0, so the other string fields must be non-null.
    // Long.hashCode XORs the upper and lower 32 bits of size, so sizes beyond the int range still
    // change the hash.
    int result = id.hashCode();
    result = result * 31 + Integer.hashCode(version);
    result = result * 31 + title.hashCode();
    result = result * 31 + description.hashCode();
    result = result * 31 + file.hashCode();
    result = result * 31 + Long.hashCode(size);
    result = result * 31 + sha256.hashCode();
    result = result * 31 + (icon == null ? 0 : icon.hashCode());
    return result * 31 + Integer.hashCode(minShellVersion);
  }

  @Override
  public String toString() {
    return "RemotePackage(id=" + id + ", version=" + version + ", title=" + title + ", description="
        + description + ", file=" + file + ", size=" + size + ", sha256=" + sha256 + ", icon=" + icon
        + ", minShellVersion=" + minShellVersion + ")";
  }
}
