package files;

import java.io.File;

import kotlin.io.FilesKt;

/**
 * Kotlin's file functions, for the Java code beside MainActivity.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static boolean deleteRecursively(File file) {
        return FilesKt.deleteRecursively(file);
    }
}
