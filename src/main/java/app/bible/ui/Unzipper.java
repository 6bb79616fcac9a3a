/*
 * Extracts a zip archive into destDir by streaming its entries one after another. The constructor
 * creates destDir first. Each entry's target path is destDir plus the entry name by plain string
 * concatenation, so destDir must end with a path separator. Every target is compared by canonical
 * path against destDir, and extraction stops at the first entry that resolves outside it. Any
 * exception is logged and ends extraction.
 */
package app.bible.ui;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {
    private String destDir;
    private String rootDir;
    private String zipPath;

    public Unzipper(String zipPath, String destDir, String rootDir) {
        this.zipPath = zipPath;
        this.destDir = destDir;
        this.rootDir = rootDir;
        ensureDir("");
    }

    /**
     * Relative to destDir by concatenation. mkdirs also creates missing parent directories.
     */
    private void ensureDir(String dir) {
        File newDir = new File(this.destDir + dir);
        if (!newDir.isDirectory()) {
            newDir.mkdirs();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Adding a trailing
     * separator stops a base "/data/out" from accepting "/data/outside/x" as inside it.
     */
    private boolean isInsideDestDir(File target) throws IOException {
        String base = new File(this.destDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    public void unzip() {
        try {
            FileInputStream fin = new FileInputStream(this.zipPath);
            ZipInputStream zin = new ZipInputStream(fin);
            while (true) {
                ZipEntry ze = zin.getNextEntry();
                if (ze == null) {
                    zin.close();
                    return;
                }
                Log.v("Decompress", "Unzipping " + ze.getName());
                // Stop as soon as an entry would resolve outside destDir
                if (isInsideDestDir(new File(this.destDir + ze.getName()))) {
                    if (ze.isDirectory()) {
                        ensureDir(ze.getName());
                    } else {
                        // A file is written only into an existing directory, so the archive's
                        // directory entries have to come before the files inside them.
                        FileOutputStream fout = new FileOutputStream(this.destDir + ze.getName());
                        byte[] bytes = new byte[8192];
                        while (true) {
                            // read returns -1 at the end of the current entry, not at the end of
                            // the archive.
                            int length = zin.read(bytes);
                            if (length == -1) {
                                break;
                            }
                            fout.write(bytes, 0, length);
                        }
                        fout.close();
                        zin.closeEntry();
                    }
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            Log.e("Decompress", "unzip", e);
        }
    }
}
