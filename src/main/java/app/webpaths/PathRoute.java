/*
 * Holds the authority, path prefix and folder handler of one route, fixed at construction.
 */
package app.webpaths;

/** Serves the https requests for one authority whose path starts with prefix from a handler's folder. */
public final class PathRoute {
    public final String authority;
    public final String prefix;
    public final DirectoryHandler handler;

    public PathRoute(String authority, String prefix, DirectoryHandler handler) {
        this.authority = authority;
        this.prefix = prefix;
        this.handler = handler;
    }
}
