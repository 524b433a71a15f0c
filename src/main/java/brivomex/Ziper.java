/*
 * Writes one zip entry to disk under a target folder, keeping the entry's relative path. A
 * directory entry only creates folders; a file entry creates its parent folders and then copies
 * bytes through a 4096-byte buffer.
 */
package brivomex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip archive helpers.
 */
public class Ziper {

    /**
     * Writes one entry of the archive under the folder, keeping the entry's own path.
     */
    public static void extractEntry(ZipEntry entry, ZipFile zip, String folder) throws IOException {
        File file = new File(folder, entry.getName());
        if (entry.isDirectory()) {
            file.mkdirs();
            return;
        }
        // Needed when the archive lists a file without, or before, an entry for its folder.
        file.getParentFile().mkdirs();
        InputStream in = zip.getInputStream(entry);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at the end of the entry, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            // Both streams are closed whether or not the copy throws.
            in.close();
            out.close();
        }
    }
}
