package app.core;

import java.io.File;
import java.util.Objects;

/**
 * Utility methods for working with filesystem paths.
 */
public final class PathUtils {
  private static String tempDirCache;
  private static final boolean windowsStyle = TextUtil.isAndroid();
  public static char separatorChar;
  public static char altSeparatorChar;

  static {
    if (TextUtil.isWindows()) {
      separatorChar = '\\';
      altSeparatorChar = '/';
    } else {
      separatorChar = '/';
      altSeparatorChar = '\\';
    }
  }

  /**
   * Determines if the given <code>String</code> is a filename/pathname with a
   * filename extension at the end.
   * @param path The filename/pathname to be checked.
   * @return <code>true</code> if <code>path</code> is of the form <code>x.y</code>.
   */
  public static boolean hasExtension(String path) {
    if (path == null) return false;
    for (int i = path.length(); --i >= 0;) {
      char s = path.charAt(i);
      if (s == '.') return i != path.length() - 1;
      if (isPathDelimiter(s)) break;
    }
    return false;
  }

  private static File resolveFile(String parentPath, String childPath) {
    if (windowsStyle) {
      parentPath = normalizeSeparators(parentPath);
      childPath = normalizeSeparators(childPath);
    }
    return new File(parentPath, childPath);
  }

  /**
   * Combines the parent path and the file name into a single path.
   *
   * @param parent The parent of the file.
   * @param child The file name. If this is an absolute filename, the parent is
   *            ignored, and the absolute file name is returned.
   * @return A path that combines the parent path with the file name.
   */
  public static String resolvePath(String parent, String child) {
    Objects.requireNonNull(parent, "parent");
    Objects.requireNonNull(child, "child");

    if (isAbsolutePath(child)) {
      return child;
    } else if ("".equals(parent)) {
      return child;
    } else {
      File file = resolveFile(parent, child);
      return file.getPath();
    }
  }

  /**
   * Returns a new path in which the extension of the given
   * <code>String</code> filename is changed to the given extension.
   *
   * @param path      The filename to be modified with the new extension.
   * @param extension The new extension for the given filename.
   * @return  Returns <code>path</code> if <code>path</code> is null or its length is 0.
   * Returns <code>partWithoutExtension</code> if <code>extension</code> is null.
   * Returns <code>partWithoutExtension</code> + '.' + <code>extension</code> if
   * <code>extension</code> does not start with '.'.
   * Returns <code>partWithoutExtension</code> + <code>extension</code> if
   * <code>extension</code> does start with '.'.
   */
  public static String replaceExtension(String path, String extension) {
    String partWithoutExtension = path;
    if (path == null || path.isEmpty()) return path;

    for (int i = path.length(); --i >= 0;) {
      char s = path.charAt(i);

      if (s == '.') {
        partWithoutExtension = path.substring(0, i);
        break;
      }
      if (isPathDelimiter(s)) break;
    }

    if (extension == null) return partWithoutExtension;
    if (extension.length() == 0 || extension.charAt(0) != '.') partWithoutExtension += '.';

    partWithoutExtension += extension;
    return partWithoutExtension;
  }

  private static String normalizeSeparators(String path) {
    return StringUtils2.isEmpty(path) ? path : path.replaceAll("\\\\", "/");
  }

  private static File toFile(String path) {
    if (windowsStyle) path = normalizeSeparators(path);
    return new File(path);
  }

  /**
   * Verifies whether the given path represents an absolute path.
   *
   * @param path The name of a path that may be an absolute path.
   * @return Whether this name is an absolute path.
   */
  public static boolean isAbsolutePath(String path) {
    if (toFile(path).isAbsolute()) return true;

    // Also treat a leading separator or a drive letter as absolute.
    int length = path.length();
    if (length > 0 && isSeparator(path.charAt(0))) return true;
    return length >= 2 && path.charAt(1) == ':';
  }

  /**
   * Gets the parent path of the given filename/pathname.
   * @param path The filename/pathname.
   * @return The parent filename/pathname of the given filename/pathname.
   */
  public static String getParentPath(String path) {
    if (path == null || path.isEmpty()) return path;

    File file = toFile(path);
    char last = path.charAt(path.length() - 1);
    String fileName = file.getName();
    if (isSeparator(last) && fileName != null && fileName.length() > 0) {
      // Pathname ends with a separator.
      return file.getPath();
    } else {
      String parent = file.getParent();
      // If the parent path is null, the path denotes either a
      // relative path or the absolute path is a drive name (for example).
      // In the latter case, null should be returned.
      if (parent == null) {
        return isAbsolutePath(path) ? null : "";
      } else {
        return parent;
      }
    }
  }

  /**
   * Returns the <code>String</code> encoding of the file
   * extension of the given filename.
   * @param path The filename whose extension has to be calculated.
   * @return The actual <code>String</code> encoded extension of <code>path</code>,
   * or the empty string if <code>path</code> does not have an extension.
   */
  public static String getFileExtension(String path) {
    if (path == null || path.isEmpty()) return path;

    String fileName = toFile(path).getName();
    int extensionStart = fileName.lastIndexOf('.');
    if (extensionStart > 0) return fileName.substring(extensionStart);
    if (extensionStart == 0) return fileName; // Hidden file

    // Filename has no extension...
    return "";
  }

  /**
   * Returns a unique representation for the given filename.
   * @param path The filename whose unique representation is to be returned.
   */
  public static String canonicalize(String path) {
    try {
      return toFile(path).getCanonicalPath();
    } catch (Throwable e) { throw rethrow(e); }
  }

  /**
   * Strips the extension from the given filename.
   * The extension is the string after the last dot.
   * @param path A filename.
   * @return The filename <code>path</code> without its extension.
   */
  public static String stripExtension(String path) {
    if (path == null || path.isEmpty()) return path;

    // If the path ends with a separator char, return empty string
    if (isSeparator(path.charAt(path.length() - 1))) return "";

    path = toFile(path).getName();
    int dot = path.lastIndexOf('.');
    if (dot > 0) return path.substring(0, dot);
    else return path;
  }

  /**
   * Gets the filename of the path passed as argument
   * @param path The name of the file.
   * @return The last section of the file name.
   */
  public static String getFileName(String path) {
    if (path == null || path.isEmpty()) return path;
    // If the path ends with a separator char, return empty string
    if (isSeparator(path.charAt(path.length() - 1))) return "";

    return toFile(path).getName();
  }

  private static boolean isPathDelimiter(char s) { return isSeparator(s) || s ==  ':'; }

  private static boolean isSeparator(char s) { return s == separatorChar || s == altSeparatorChar; }

  public static String getTempDir() {
    if (tempDirCache == null) {
      tempDirCache = System.getProperty("java.io.tmpdir");
      tempDirCache = toFile(tempDirCache).getAbsolutePath();
    }
    return tempDirCache;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }
}
