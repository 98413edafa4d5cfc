/*
 * INSTALLED comes first, so ordinal 0 is the installed tab.
 */
package app.catalog;

/** The main screen's tabs, in tab order. */
public enum InstallTab {
    INSTALLED,
    CATALOG
}
