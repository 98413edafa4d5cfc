/*
 * Holds the fields of one web app as an immutable value, with equality, hashing and a readable
 * string built over every field. It also carries two shared constants: a regular expression for
 * app identifiers and a fixed set of image file extensions. An identifier such as my-app2 matches
 * idPattern. The identifier -app fails on its first character, and a single letter fails because
 * at least one more character is required.
 */
package app.catalog;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import java.util.LinkedHashSet;

/** Descriptor of one web app. */
public final class AppDescriptor {

	/** Folder/identifier: lowercase letters, digits and hyphens, 2..63 characters. */
	public static final Regex idPattern = new Regex("^[a-z0-9][a-z0-9-]{1,62}$");

	public final String id;
	public final int version;
	public final String title;
	public final String shortName;
	public final String description;
	public final String entry;
	public final String icon;
	public final String orientation;
	public final boolean fullscreen;
	public final boolean backNavigation;
	public final int minShellVersion;

	public AppDescriptor(
			String id,
			int version,
			String title,
			String shortName,
			String description,
			String entry,
			String icon,
			String orientation,
			boolean fullscreen,
			boolean backNavigation,
			int minShellVersion
	) {
		this.id = id;
		this.version = version;
		this.title = title;
		this.shortName = shortName;
		this.description = description;
		this.entry = entry;
		this.icon = icon;
		this.orientation = orientation;
		this.fullscreen = fullscreen;
		this.backNavigation = backNavigation;
		this.minShellVersion = minShellVersion;
	}

  /**
   * Holds png, jpg, jpeg and webp, and the LinkedHashSet iterates them in that insertion order.
   */
  public static final LinkedHashSet imageExtensions;

  static {
    String[] imageExtensionArray = {"png", "jpg", "jpeg", "webp"};
    // mapCapacity turns the expected count of four into an initial capacity large enough that the
    // four adds below fit without a resize under the default load factor.
    LinkedHashSet set = new LinkedHashSet<>(MapsKt.mapCapacity(4));
    for (int i = 0; i < 4; i++) {
      set.add(imageExtensionArray[i]);
    }
    imageExtensions = set;
  }

	@Override
	public boolean equals(Object o) {
		// Compares all eleven fields in declaration order and returns false at the first
		// difference; Intrinsics.areEqual treats two nulls as equal, so nullable strings compare
		// without throwing.
		if (this == o) {
			return true;
		}
		if (!(o instanceof AppDescriptor)) {
			return false;
		}
		AppDescriptor other = (AppDescriptor) o;
		if (!Intrinsics.areEqual(id, other.id)) {
			return false;
		}
		if (version != other.version) {
			return false;
		}
		if (!Intrinsics.areEqual(title, other.title)) {
			return false;
		}
		if (!Intrinsics.areEqual(shortName, other.shortName)) {
			return false;
		}
		if (!Intrinsics.areEqual(description, other.description)) {
			return false;
		}
		if (!Intrinsics.areEqual(entry, other.entry)) {
			return false;
		}
		if (!Intrinsics.areEqual(icon, other.icon)) {
			return false;
		}
		if (!Intrinsics.areEqual(orientation, other.orientation)) {
			return false;
		}
		if (fullscreen != other.fullscreen) {
			return false;
		}
		if (backNavigation != other.backNavigation) {
			return false;
		}
		return minShellVersion == other.minShellVersion;
	}

	@Override
	public int hashCode() {
		// Folds the same eleven fields with the multiplier 31, so two descriptors that are equal
		// also hash equally.
		int result = id.hashCode();
		result = result * 31 + Integer.hashCode(version);
		result = result * 31 + title.hashCode();
		// Only shortName and icon are null-checked and contribute 0 when null; the other string
		// fields are dereferenced directly, so they must be non-null.
		result = result * 31 + (shortName == null ? 0 : shortName.hashCode());
		result = result * 31 + description.hashCode();
		result = result * 31 + entry.hashCode();
		result = result * 31 + (icon != null ? icon.hashCode() : 0);
		result = result * 31 + orientation.hashCode();
		result = result * 31 + Boolean.hashCode(fullscreen);
		result = result * 31 + Boolean.hashCode(backNavigation);
		return result * 31 + Integer.hashCode(minShellVersion);
	}

	@Override
	public String toString() {
		return "AppDescriptor(id=" + id + ", version=" + version + ", title=" + title + ", shortName=" + shortName
				+ ", description=" + description + ", entry=" + entry + ", icon=" + icon + ", orientation="
				+ orientation + ", fullscreen=" + fullscreen + ", backNavigation=" + backNavigation
				+ ", minShellVersion=" + minShellVersion + ")";
	}
}
