package app.layout;

/**
 * Checks a file path before an export creates a folder or a file for it.
 */
final class PathValidator {

    private PathValidator() {
    }

    /**
     * Throws IllegalArgumentException when the path is null, empty or holds a character no file
     * path may hold (NUL); other checks are left to the file system.
     */
    static void check(String path) {
        if (path == null || path.length() == 0) {
            throw new IllegalArgumentException("The path is empty.");
        }
        if (path.indexOf('\0') >= 0) {
            throw new IllegalArgumentException("The path holds an invalid character: " + path);
        }
    }
}
