/*
 * A file filter that accepts only directories, for example when listing subdirectories with
 * File.listFiles.
 */
package app.catalog;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return file.isDirectory();
    }
}
