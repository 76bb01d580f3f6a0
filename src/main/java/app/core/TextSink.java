package app.core;

public final class TextSink {
	boolean open;
	int indent;

	public final void writeInt(int i) {
		throw null;
	}

	public final void writeChars(char[] chars, int offset) {
		throw null;
	}
}
