package net.garletor.garletor.tools.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * File helpers for downloads kept in shared external storage.
 */
public class FileUtils {

    /**
     * The context is not needed by any method.
     */
    public FileUtils(Context context) {
    }

    /**
     * Creates relPath, with any missing parents, under the external storage root.
     */
    public void createDirector(String relPath) {
        // relPath is taken relative to the external storage root, not to the app's own files
        // directory.
        File dir = new File(Environment.getExternalStorageDirectory(), relPath);
        // An existing directory is left as it is; mkdirs also creates any missing parents.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Renames file within its own directory; failure is silent.
     */
    public static void rename(File file, String newName) {
        // A bare name has no parent, so the new name then resolves against the working directory.
        file.renameTo(new File(file.getParentFile(), newName));
    }
}
