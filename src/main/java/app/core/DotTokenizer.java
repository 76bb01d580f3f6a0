/*
 * Splits a string on '.' one segment per call, with position -1 marking the end. "a..b" yields
 * "a", "", "b", and "a." yields "a" then an empty final token.
 */
package app.core;

public final class DotTokenizer {
	private String text;
	private int position;
	public DotTokenizer(String str) {
		this.text = str;
		this.position = 0;
	}
	public final boolean hasMore() {
		return position != -1;
	}
	public final String nextToken() {
		// After the last segment, every further call returns null.
		if (position == -1)
			return null;
		int idx = text.indexOf('.', position);
		if (idx == -1) {
			String result = text.substring(position);
			position = -1;
			return result;
		} else {
			String segment = text.substring(position, idx);
			position = idx + 1;
			return segment;
		}
	}
}
