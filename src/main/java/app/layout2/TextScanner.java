package app.layout2;

import app.core.StringBuilders;

final class TextScanner {
	private char next;

	private char current;

	private int pos;

	private String text;

	TextScanner(String s) {
		StringBuilder sb = new StringBuilder(s);
		StringBuilders.replaceAll(sb, "\r\n", "\n");
		StringBuilders.replaceChar(sb, '\r', '\n');
		StringBuilders.replaceChar(sb, '\uffff', '\u0000');
		this.text = sb.toString();
		this.seek(-1);
	}

	private boolean inRange(int idx) {
		return (idx >= 0) && (idx < this.text.length());
	}

	private void seek(int newPos) {
		this.pos = newPos;
		this.next = this.inRange(this.pos) ? this.text.charAt(this.pos) : (char)65535;
		this.current = this.inRange(this.pos + 1) ? this.text.charAt(this.pos + 1) : (char)65535;
	}

	final String takeChars(int count) {
		if (count <= 0) return "";

		int startIndex = this.pos + 1;
		int endIndex = startIndex + count;
		if (this.inRange(startIndex) && this.inRange(endIndex - 1)) return this.text.substring(startIndex, startIndex + count);

		return "";
	}

	final void advance(int offset) {
		this.seek(this.pos + offset);
	}

	final char peekNext() {
		return this.current;
	}

	final char peek() {
		return this.next;
	}

	final void restore(IndexHolder state) {
		this.seek(state.getIndex());
	}

	final IndexHolder mark() {
		return new IndexHolder(this, this.pos);
	}

	final void back() {
		this.seek(this.pos - 1);
	}

	final void next() {
		this.advance(1);
	}
}
