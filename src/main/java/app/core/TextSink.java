package app.core;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

/**
 * A text writer over a {@link Writer}: plain writes, and line writes that end with the line end
 * (CR LF unless told otherwise, as MIME parts need).
 */
public class TextSink {
	boolean open;
	int indent;

	private final Writer out;
	private final String lineEnd;

	public TextSink(Writer out) {
		this(out, "\r\n");
	}

	public TextSink(Writer out, String lineEnd) {
		this.out = out;
		this.lineEnd = lineEnd;
		this.open = true;
	}

	/** Writes the decimal text of the number. */
	public final void writeInt(int i) {
		write(Integer.toString(i));
	}

	/** Writes the first count chars and ends the line. */
	public final void writeChars(char[] chars, int offset) {
		write(chars, 0, offset);
		newLine();
	}

	/** Writes count chars from offset. */
	public final void write(char[] chars, int offset, int count) {
		try {
			out.write(chars, offset, count);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public final void write(String text) {
		try {
			out.write(text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes the text and ends the line. */
	public final void writeString(String text) {
		writeLine(text);
	}

	/** Writes the text and ends the line. */
	public final void writeLine(String text) {
		write(text);
		newLine();
	}

	public final void newLine() {
		write(lineEnd);
	}

	public final boolean isOpen() {
		return open;
	}

	public void flush() {
		try {
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Flushes and closes the writer under it. */
	public void close() {
		if (!open) {
			return;
		}
		open = false;
		try {
			out.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
