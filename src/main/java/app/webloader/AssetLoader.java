/*
 * Holds a kind and the route list; the list is untyped and kept as given.
 */
package app.webloader;

import java.util.ArrayList;

/** The routes WebAssetClient serves a web app from, tried in list order. */
public final class AssetLoader {
    public final int kind;
    public final ArrayList routes;

    public AssetLoader(int kind, ArrayList routes) {
        this.kind = kind;
        this.routes = routes;
    }
}
