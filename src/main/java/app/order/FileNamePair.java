/*
 * Holds a file and the name shown for it; neither field is checked for null.
 */
package app.order;

import java.io.File;

/** A file together with its display name. */
public final class FileNamePair {
    public final File file;
    public final String name;

    public FileNamePair(File file, String name) {
        this.file = file;
        this.name = name;
    }
}
