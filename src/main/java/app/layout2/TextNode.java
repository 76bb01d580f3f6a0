/*
 * Color defined by a text string, with kind 4, whose value ColorParser parses from the text.
 * Equality and hash code combine the text with the base class's, and copyColor copies the text and
 * the transforms into a new node.
 */
package app.layout2;

import app.core.ColorParser;
import app.core.Color2;
import app.core.ObjectUtils;
import app.core.StringUtils3;

final class TextNode extends Color3 {
	private String text;

	TextNode() {
		this.text = "";
	}

	TextNode(String string) {
		this.text = "";
		this.text = string;
	}

	@Override
	final boolean isAlphaFixed() {
		return !StringUtils3.isNullOrEmpty(this.text);
	}

	@Override
	public final boolean equals(Object obj) {
		return !super.equals(obj) ? false : ObjectUtils.equalsNullSafe(((TextNode) obj).text, this.text);
	}

	@Override
	protected final Color2 computeColor(ColumnSource source) {
		return ColorParser.parse(this.text);
	}

	@Override
	public final int hashCode() {
		// A null text adds 0 to the base hash.
		return super.hashCode() ^ (this.text == null ? 0 : this.text.hashCode());
	}

	@Override
	public final int getKind() {
		return 4;
	}

	@Override
	public final Color3 copyColor() {
		// The no-argument constructor sets the text to an empty string, which is then overwritten
		// with this node's text.
		TextNode copy = new TextNode();
		copy.text = this.text;
		this.copyTransformsTo(copy);
		return copy;
	}

	final String getText() {
		return this.text;
	}

	final void setText(String string) {
		this.text = string;
	}
}
