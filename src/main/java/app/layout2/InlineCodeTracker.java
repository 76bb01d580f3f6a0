/*
 * Tracks moves into and out of a style whose name contains "InlineCode" and writes backtick
 * delimiters into the current line of a LineBuffer. update compares the next node's style with the
 * previous one, setting state 1 on entering, 2 on leaving and 0 with no change, and picks the
 * delimiter length on entry. open and close write the delimiter and set the open flag; close also
 * resets the state to 0.
 */
package app.layout2;

import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class InlineCodeTracker {
	private boolean open;

	private int state;

	private void setDelimiter(String tableStyle) {
		// The number parsed after "InlineCode" in the style name gives the backtick count, raised
		// to at least 1. Example: 3 gives three backticks, while 0 or below gives one.
		int stringState = !StringUtils2.equalsNullSafe(tableStyle, "") ? EscapeUtil.parseNumberAfter(tableStyle, "InlineCode") : 0;
		if (stringState < 1) {
			stringState = 1;
		}

		delimiter = StringUtils2.repeat('`', stringState);
	}

	/**
	 * A space separates a new delimiter from a backtick already ending the line, so two delimiters
	 * do not merge.
	 */
	private void appendSpaceIfNeeded() {
		if (this.writer.currentLine().length() > 0
				&& this.writer.currentLine().charAt(this.writer.currentLine().length() - 1) == this
						.getDelimiter().charAt(0)) {
			StringBuilders.appendIfNotNull(this.writer.currentLine(), " ");
		}

	}

	private String getDelimiter() {
		return StringUtils3.isNotEmpty(this.delimiter) ? this.delimiter : Character.toString('`');
	}

	final void close() {
		this.appendSpaceIfNeeded();
		StringBuilders.appendIfNotNull(this.writer.currentLine(), this.getDelimiter());
		this.state = 0;
		this.open = false;
	}

	final int getState() {
		return this.state;
	}

	final boolean isOpen() {
		return this.open;
	}

	InlineCodeTracker(LineBuffer lineBuffer, TableNode tableStyle) {
		this.writer = lineBuffer;
		// The first call to update compares against this starting value.
		this.inline = tableStyle != null && MergeUtil.getStyle(tableStyle).getName().contains("InlineCode");
	}

	final void open() {
		this.appendSpaceIfNeeded();
		// On a blank line the delimiter goes at position 0, in front of any whitespace already
		// there.
		int insertAt = StringUtils3.isBlank(this.writer.currentLine().toString()) ? 0
				: this.writer.currentLine().length();
		this.writer.currentLine().insert(insertAt, this.getDelimiter());
		this.open = true;
	}

	final void update(TableNode node) {
		String styleName = node != null ? MergeUtil.getStyle(node).getName() : "";
		boolean isInline = styleName.contains("InlineCode");
		if (this.inline == isInline) {
			this.state = 0;
		} else if (isInline) {
			this.state = 1;
			this.setDelimiter(styleName);
		} else {
			this.state = 2;
		}

		this.inline = isInline;
	}

	private boolean inline;

	private String delimiter;

	private LineBuffer writer;
}
