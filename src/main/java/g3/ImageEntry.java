package g3;

import java.io.File;

/**
 * One selected image: its copy in the photo folder and the SHA-256 of its bytes (to spot duplicates).
 */
public final class ImageEntry {
    public final File file;
    public final String hash;

    public ImageEntry(File file, String hash) {
        this.file = file;
        this.hash = hash;
    }
}
