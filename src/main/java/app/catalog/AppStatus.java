package app.catalog;

/** The outcome of installing a package from a file. */
public abstract sealed class AppStatus permits InstalledState, SkippedState, IdleState {
}
