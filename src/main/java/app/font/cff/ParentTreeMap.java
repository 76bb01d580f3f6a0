package app.font.cff;

/**
 * Path helpers for the parts of a package: joining names, telling file system paths from part
 * names, and turning a path into a URI.
 */
public class ParentTreeMap {

	/**
	 * Joins prefix and name with one "/" between them; an empty prefix gives name.
	 */
	public static String combine(String prefix, String name) {
		if (prefix == null || prefix.isEmpty()) {
			return name;
		}
		if (prefix.endsWith("/") || name.startsWith("/")) {
			return prefix.endsWith("/") && name.startsWith("/") ? prefix + name.substring(1) : prefix + name;
		}
		return prefix + "/" + name;
	}

	/**
	 * True for a drive path such as "C:\dir" and for a UNC path such as "\\server\share".
	 */
	public static boolean isLocalPath(String path) {
		if (path == null || path.length() < 2) {
			return false;
		}
		if (path.startsWith("\\\\")) {
			return true;
		}
		return Character.isLetter(path.charAt(0)) && path.charAt(1) == ':'
				&& (path.length() == 2 || path.charAt(2) == '\\' || path.charAt(2) == '/');
	}

	/**
	 * Backslashes become slashes and spaces become %20, so "file:///C:\My Files" gives
	 * "file:///C:/My%20Files".
	 */
	public static String toUri(String path) {
		return path.replace('\\', '/').replace(" ", "%20");
	}
}
