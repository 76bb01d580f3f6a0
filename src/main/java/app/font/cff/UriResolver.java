package app.font.cff;

/**
 * Resolves relationship targets against the part that holds them, as package part names: the
 * target replaces the last segment of the base, and "." and ".." segments are folded.
 */
public class UriResolver {

	/**
	 * For example base "/word/document.xml" and target "media/image1.png" give
	 * "/word/media/image1.png"; a target starting with "/" is taken as it is.
	 */
	public static String resolve(String baseUri, String target) {
		String path = target.replace('\\', '/');
		if (!path.startsWith("/")) {
			String base = baseUri == null ? "/" : baseUri.replace('\\', '/');
			int slash = base.lastIndexOf('/');
			path = (slash >= 0 ? base.substring(0, slash + 1) : "/") + path;
		}
		String[] segments = path.split("/");
		java.util.ArrayDeque<String> kept = new java.util.ArrayDeque<String>();
		for (String segment : segments) {
			if (segment.isEmpty() || segment.equals(".")) {
				continue;
			}
			if (segment.equals("..")) {
				kept.pollLast();
			} else {
				kept.addLast(segment);
			}
		}
		StringBuilder builder = new StringBuilder();
		for (String segment : kept) {
			builder.append('/').append(segment);
		}
		return builder.length() == 0 ? "/" : builder.toString();
	}
}
