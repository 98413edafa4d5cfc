/*
 * Pairs a context with the folder whose files a route serves.
 */
package app.webpaths;

import android.content.Context;

import java.io.File;

/** The folder a route serves its files from. */
public final class DirectoryHandler {
    public final Context context;
    public final File directory;

    public DirectoryHandler(Context context, File directory) {
        this.context = context;
        this.directory = directory;
    }
}
