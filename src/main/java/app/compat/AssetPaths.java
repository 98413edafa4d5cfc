/*
 * Helpers for serving a web app's files: a folder path that ends in a separator for prefix checks,
 * and a MIME type chosen by file extension.
 */
package app.compat;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Locale;

/** Path and MIME type helpers for serving a web app's files. */
public final class AssetPaths {
    /** The folder's canonical path, ending in a separator so that a sibling folder never matches. */
    public static String canonicalDirPath(File directory) throws IOException {
        String path = directory.getCanonicalPath();
        // For example, /data/web becomes /data/web/, so /data/webx/a.js no longer starts with it.
        return path.endsWith("/") ? path : path + "/";
    }

    public static String guessMimeType(String path) {
        // The extension is the text after the last dot, lowercased; a path without a dot uses the
        // whole string, because lastIndexOf returns -1 and the substring then starts at 0.
        switch (path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)) {
            case "js": case "mjs": return "text/javascript";
            case "css": return "text/css";
            case "json": case "webmanifest": return "application/json";
            case "svg": case "svgz": return "image/svg+xml";
            case "wasm": return "application/wasm";
        }
        // Other extensions go to URLConnection's table, and text/plain is used when that table has
        // no match.
        String type = URLConnection.guessContentTypeFromName(path);
        return type != null ? type : "text/plain";
    }
}
