/*
 * Matches a line whose marker, found by the base class and widened by one following whitespace
 * character, is non-empty, and returns empty text for the leading, body and separator parts.
 * canContain accepts every node it is given: type 16 nodes only when they hold text parts, type 11
 * nodes replaced by a new ScanState, and all other nodes added directly.
 */
package app.layout2;

import app.core.CharUtils;
import app.core.StringUtils2;

final class TagNameScanner extends ContainerNode2 {

	@Override
	protected final String extractLeading(String s, int start) {
		return "";
	}

	@Override
	final int getKind() {
		return 3;
	}

	@Override
	final boolean matchesAt(String text, int pos) {
		if (!parseText(text, pos))
			return false;

		if (getMarker().length() == 0)
			return false;

		// A match needs a non-empty marker and an indent of three columns or less.
		return leadingWidth() <= 3;
	}

	@Override
	final byte getType() {
		return 17;
	}

	@Override
	protected final String extractBody(String s, int start, int end) {
		return "";
	}

	@Override
	protected final String extractSeparator(String s, int start, int end) {
		return "";
	}

	@Override
	final boolean canContain(ContentNode2 node) {
		// Every branch returns true. A type 16 node with no text parts is dropped silently rather
		// than refused.
		if (node.getType()!= 16) {
			ContentNode2 effective = node;

			// A type 11 node is not added itself; a fresh ScanState takes its place and receives
			// the showKindSeventeen call.
			if (node.getType()==11)
				effective= new ScanState();

			addChild(effective);
			effective.showKindSeventeen();
			return true;
		}

		RuleMarker rm = (RuleMarker)node;

		if (rm.getTextParts().size() > 0)
			addChild(node);

		return true;
	}

	@Override
	protected final boolean isSkippable(char c) {
		return c == '>';
	}

	@Override
	protected final int maxWidth() {
		return 1;
	}

	@Override
	protected final String extractMarker(String s, int start) {
		String marker = super.extractMarker(s, start);

		// If the base returns ">" for "> a", the result is "> ", so the space is consumed along
		// with the marker. A marker that ends the string stays as it is.
		if (marker.length() > 0) {
			int nextIndex = start + marker.length();

			if (nextIndex < s.length()) {
				char after = s.charAt(nextIndex);

				if (CharUtils.isWhitespace(after))
					marker = StringUtils2.format("{0}{1}", marker, after);
			}
		}

		return marker;
	}
}
