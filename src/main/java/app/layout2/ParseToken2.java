/*
 * Holds a parse token's text, position and kind, plus a parent and a closed flag that are set
 * after construction.
 */
package app.layout2;

import java.util.Objects;

final class ParseToken2
{
	private String text;
	private ListNumbering3 parent;
	private boolean closed;
	private int kind;
	private int position;

	ParseToken2(int kind) {
		// A kind-only token has empty text at position zero.
		this("",0,kind);
	}

	ParseToken2(String text,int position,int kind) {
		Objects.requireNonNull(text,"text");
		this.kind=kind;
		this.text=text;
		this.position=position;
	}

	final String getText() {
		return text;
	}

	final ListNumbering3 getParent() {
		return parent;
	}

	/**
	 * Closing is one-way: nothing in this class resets the flag.
	 */
	final void close() {
		closed=true;
	}

	final boolean isClosed() {
		return closed;
	}

	final int getKind() {
		return kind;
	}

	final int getPosition() {
		return position;
	}

	final void setParent(ListNumbering3 parent) {
		this.parent=parent;
	}
}
