// Stand-in for the app-distribution SDK's file helper (the SDK is not served).
package com.pgyersdk.io;

import java.io.File;

public class FileUtils {

    /** Deletes the file when it exists; a null file or a missing one is left alone. */
    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
