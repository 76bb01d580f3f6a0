/*
 * Abstract tree node for one line of text, split into indent, marker, body, separator and suffix,
 * with a level, a visibility flag and a ContainerNode2 parent. parseText fills the five parts by
 * scanning from a given offset. Subclasses steer that scan through isSkippable, allowsSeparator
 * and maxWidth, whose defaults yield no marker and no separator. The navigation methods climb the
 * parent chain, casting each container to ContentNode2 to reach its parent, and pick ancestors or
 * siblings by getType; several of them set or flip visibility on ancestors of type 17.
 */
package app.layout2;

import app.core.StringUtils3;

abstract class ContentNode2 {
	private int level;
	private ContainerNode2 parent;
	/**
	 * Starts true; close, show and toggleVisible change it on this node, while the type-17 methods
	 * below change it on ancestors.
	 */
	private boolean visible = true;
	private String indent = "";
	private String marker = "";
	private String body = "";
	private String separator = "";
	private String suffix = "";

	final int markerWidth() {
		return EscapeUtil.columnLength(this.marker);
	}

	final String getBodyText() {
		return this.body;
	}

	final String getSeparator() {
		return this.separator;
	}

	final String getMarker() {
		return this.marker;
	}

	final String getIndent() {
		return this.indent;
	}

	/**
	 * Looks at ancestors, not children: true when any ancestor has type 25 or 26.
	 */
	final boolean hasSpecialChild() {
		return this.findParentWithType((byte) 25, (byte) 26) != null;
	}

	final boolean hasKindSeventeen() {
		return this.findParentOfType((byte) 17) != null;
	}

	/**
	 * Returns null when this is the last child; each call rescans the parent through
	 * indexInParent.
	 */
	final ContentNode2 nextSibling() {
		int index = this.indexInParent();
		return index + 1 < this.parent.getCount() ? this.parent.getChild(index + 1) : null;
	}

	int textLength() {
		return this.indent.length() + this.marker.length() + this.body.length() + this.separator.length()
				+ this.suffix.length();
	}

	final ContentNode2 previousSibling() {
		int index = this.indexInParent();
		return index - 1 < 0 ? null : this.parent.getChild(index - 1);
	}

	final boolean isFirst() {
		return this.parent != null && this.parent.getChild(0) == this;
	}

	final ContainerNode2 getParentList() {
		return this.parent;
	}

	protected final void toggleVisible() {
		this.visible = !this.visible;
	}

	protected final void clearText() {
		this.indent = null;
		this.marker = null;
		this.body = null;
		this.separator = null;
		this.suffix = null;
	}

	final void toggleKindSeventeen() {
		// Flips every type-17 ancestor up to the root, not only the nearest, so two such ancestors
		// whose flags differ still differ afterwards.
		for (ContentNode2 node = this.parent; node != null; node = node.parent) {
			if (node.getType() == 17) {
				node.toggleVisible();
			}
		}

	}

	final void hideKindSeventeen() {
		// The loop ends at the first ancestor of another type, so only the unbroken run of type-17
		// ancestors directly above is hidden, unlike showKindSeventeen, which reaches all of them.
		for (ContentNode2 node = this.parent; node != null && node.getType() == 17; node = node.parent) {
			node.visible = false;
		}

	}

	final void showKindSeventeen() {
		for (ContentNode2 node = this.parent; node != null; node = node.parent) {
			if (node.getType() == 17) {
				node.visible = true;
			}
		}

	}

	abstract int getKind();

	/**
	 * Returns the run of spaces and tabs at the end of the text, never reaching below matchLen.
	 * Example: for "ab  " with matchLen 0 the scan stops at index 1 on b, counts 4 - 1 - 1 = 2 and
	 * returns the two spaces.
	 */
	protected String extractTrailing(String stripMatchStart, int matchLen) {

		if (matchLen >= stripMatchStart.length()) {
			return "";
		}

		int idxLastNonMatch;
		for (idxLastNonMatch = stripMatchStart.length() - 1; idxLastNonMatch >= matchLen
				&& this.isSpace(stripMatchStart.charAt(idxLastNonMatch)); idxLastNonMatch--)
			;

		int numCharsSinceLastNonMatch = stripMatchStart.length() - 1 - idxLastNonMatch;
		return numCharsSinceLastNonMatch > 0
				? stripMatchStart.substring(idxLastNonMatch + 1, numCharsSinceLastNonMatch + (idxLastNonMatch + 1))
				: "";
	}

	/**
	 * Returns the spaces and tabs that follow matchLen. Example: "  - x" with matchLen 0 stops at
	 * index 2 and returns the two leading spaces; a non-space at matchLen gives an empty string.
	 */
	protected String extractLeading(String stripMatchStart, int matchLen) {
		int end;
		for (end = matchLen; end < stripMatchStart.length()
				&& this.isSpace(stripMatchStart.charAt(end)); end++)
			;

		int length = end - matchLen;
		return length > 0 ? stripMatchStart.substring(matchLen, matchLen + length) : "";
	}

	// Splits the text into indent, marker, body, separator and suffix.
	protected final boolean parseText(String text, int matchLength) {
		if (text == null) {
			return false;
		} else {
			// Worked trace with the base-class rules: for "  x  " and matchLength 0, indent is two
			// spaces, position 2, marker empty, suffix two spaces and bodyEnd 5 - 1 - 2 = 2, an
			// inclusive index; the separator is empty, so the suffix is dropped, bodyEnd becomes 4
			// and the body is "x  ".
			int position = matchLength;
			this.indent = this.extractLeading(text, matchLength);
			position += this.indent.length();
			this.marker = this.extractMarker(text, position);
			position += this.marker.length();
			this.suffix = this.extractTrailing(text, position);
			int bodyEnd = text.length() - 1 - this.suffix.length();
			String separatorText;
			// Without a marker the separator is only searched for when the subclass allows it.
			if (!StringUtils3.isNotEmpty(this.marker) && !this.allowsSeparator()) {
				separatorText = "";
			} else {
				separatorText = this.extractSeparator(text, position, bodyEnd);
			}

			this.separator = separatorText;
			bodyEnd -= this.separator.length();
			// Without a separator the trailing spaces are not kept apart: the suffix is cleared
			// and the body runs to the last character.
			if (!StringUtils3.isNotEmpty(this.separator)) {
				this.suffix = "";
				bodyEnd = text.length() - 1;
			}

			this.body = this.extractBody(text, position, bodyEnd);
			return true;
		}
	}

	abstract boolean matchesAt(String text, int index);

	int leadingWidth() {
		return EscapeUtil.columnLength(this.indent);
	}

	abstract byte getType();

	final int getLevel() {
		return this.level;
	}

	protected final int indexInParent() {
		if (this.parent != null) {
			for (int index = 0; index < this.parent.getCount(); index++) {
				if (this.parent.getChild(index) == this) {
					return index;
				}
			}
		}

		return -1;
	}

	String getText() {
		return this.body;
	}

	final void close() {
		this.visible = false;
	}

	final boolean isVisible() {
		return this.visible;
	}

	final void show() {
		this.visible = true;
	}

	final void removeFromParent() {
		if (this.parent != null) {
			this.parent.removeChild(this);
		}

	}

	final void setLevel(int level) {
		this.level = level;
	}

	final ContainerNode2 findParentOfType(byte type) {
		ContainerNode2 container;
		for (container = this.parent; container != null && container.getType() != type; container = ((ContentNode2) container).parent) {
			;
		}

		return container;
	}

	protected String extractBody(String text, int startIndex, int endIndex) {
		int length = endIndex - startIndex + 1;
		return length > 0 ? text.substring(startIndex, startIndex + length) : "";
	}

	protected String extractSeparator(String text, int startIndex, int endIndex) {
		int index;
		// Steps back from endIndex over characters isSkippable accepts, then returns them only
		// when the character just before that run passes StringUtils3.isWhitespaceCode. With the
		// base isSkippable, which accepts nothing, the run is empty and so is the result.
		for (index = endIndex; index >= startIndex && this.isSkippable(text.charAt(index)); index--)
			;

		if (index < 0 || !StringUtils3.isWhitespaceCode(text.charAt(index))) {
			return "";
		} else {
			int length = endIndex - index;
			return length > 0 ? text.substring(index + 1, length + (index + 1)) : "";
		}
	}

	final void setIndent(String indent) {
		this.indent = indent;
	}

	final ContentNode2 findVisibleChild(byte... types) {
		ContainerNode2 container = this.parent;

		while (container != null) {
			// Searches this node's earlier siblings from nearest to first, then every child of
			// each higher ancestor from last to first, returning the first visible child whose
			// type is in types, or null.
			for (int index = (container == this.parent ? this.indexInParent() : container.getCount()) - 1; index >= 0; --index) {
				ContentNode2 child = container.getChild(index);
				if (child.hasType(types) && child.visible) {
					return child;
				}
			}

			container = ((ContentNode2) container).parent;
		}

		return null;
	}

	final boolean hasType(byte... types) {
		for (byte type : types) {
			if (this.getType() == type) {
				return true;
			}
		}

		return false;
	}

	final ContainerNode2 findParentWithType(byte... types) {
		for (ContainerNode2 container = this.parent; container != null; container = ((ContentNode2) container).parent) {
			if (container.hasType(types)) {
				return container;
			}
		}

		return null;
	}

	final void setParent(ContainerNode2 parent) {
		this.parent = parent;
	}

	void writeTo(DocumentRenderer renderer) {
		renderer.getBuilder().insertText(this.getText());
	}

	abstract boolean canContain(ContentNode2 node);

	/**
	 * Keeps overwriting the match while climbing, so it returns the outermost type-17 ancestor
	 * whose flag equals visible; findFirstVisibleKind17 returns the nearest.
	 */
	final ContainerNode2 findLastVisibleKind17(boolean visible) {
		ContainerNode2 result = null;

		for (ContainerNode2 container = this.parent; container != null; container = ((ContentNode2) container).parent) {
			if (container.getType() == 17 && ((ContentNode2) container).visible == visible) {
				result = container;
			}
		}

		return result;
	}

	final ContainerNode2 findFirstVisibleKind17(boolean visible) {
		for (ContainerNode2 container = this.parent; container != null; container = ((ContentNode2) container).parent) {
			if (container.getType() == 17 && ((ContentNode2) container).visible == visible) {
				return container;
			}
		}

		return null;
	}

	protected boolean isSpace(char c) {
		return c == 32 || c == 9;
	}

	protected boolean isSkippable(char c) {
		return false;
	}

	protected boolean allowsSeparator() {
		return false;
	}

	protected int maxWidth() {
		return Integer.MAX_VALUE;
	}

	final int trailingLength() {
		// Measures the body's leading whitespace in columns; when indexOfNonWhitespace returns -1
		// it returns the body's character count instead of a column width.
		int index = StringUtils3.indexOfNonWhitespace(this.body);
		if (index == -1) {
			return this.body.length();
		} else {
			String leading = this.body.substring(0, index);
			return EscapeUtil.columnLength(leading);
		}
	}

	protected String extractMarker(String text, int startIndex) {
		int width = 0;
		int end = startIndex;

		// Collects characters isSkippable accepts, adding each one's column width, and stops at
		// the first other character, at the end of the text, or once the width equals maxWidth.
		// The base isSkippable accepts nothing, so the base marker is empty.
		while (end < text.length() && this.isSkippable(text.charAt(end))) {
			width += EscapeUtil.columnWidth(text.charAt(end));
			end++;
			if (width == this.maxWidth()) {
				break;
			}
		}

		return width > 0 ? text.substring(startIndex, end - startIndex + startIndex) : "";
	}

	final int indentColumns() {
		return EscapeUtil.columnLength(this.indent);
	}
}
