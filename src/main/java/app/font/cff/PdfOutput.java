package app.font.cff;

import app.core.CalendarDate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Writes PDF objects as text. Each object starts with "n 0 obj" and its byte offset is kept for the
 * cross-reference table; entries whose value is null are left out.
 */
public class PdfOutput {
	private final OutputStream out;
	private long position;
	private final ArrayList<long[]> offsets = new ArrayList<long[]>();

	public PdfOutput(OutputStream out) {
		this.out = out;
	}

	public PdfOutput() {
		this(new ByteArrayOutputStream());
	}

	public void write(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		try {
			this.out.write(bytes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		this.position += bytes.length;
	}

	public long getPosition() {
		return this.position;
	}

	/**
	 * Object number and byte offset of each object begun so far, in writing order.
	 */
	public ArrayList<long[]> getOffsets() {
		return this.offsets;
	}

	public void beginObject(PdfObject object) {
		this.offsets.add(new long[] { object.getNumber(), this.position });
		this.write(object.getNumber() + " 0 obj\n");
	}

	public void endObject() {
		this.write("endobj\n");
	}

	public void beginDictionary() {
		this.write("<<\n");
	}

	public void endDictionary() {
		this.write(">>\n");
	}

	public void writeKey(String key) {
		this.write(key + " ");
	}

	public void writeReference(PdfObject object) {
		this.write(object.getReference() + "\n");
	}

	public void writeNameEntry(String key, String name) {
		if (name != null) {
			this.write(key + " " + name + "\n");
		}
	}

	public void writeIntEntry(String key, int value) {
		this.write(key + " " + value + "\n");
	}

	/**
	 * The value goes into a literal string, with backslashes and parentheses escaped.
	 */
	public void writeStringEntry(String key, String value) {
		if (value == null) {
			return;
		}
		StringBuilder builder = new StringBuilder(value.length() + key.length() + 4);
		builder.append(key).append(" (");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '(' || c == ')') {
				builder.append('\\');
			}
			builder.append(c);
		}
		builder.append(")\n");
		this.write(builder.toString());
	}

	/**
	 * Dates are written in the PDF form D:YYYYMMDDHHmmSS.
	 */
	public void writeDateEntry(String key, CalendarDate date) {
		if (date == null) {
			return;
		}
		this.write(String.format("%s (D:%04d%02d%02d%02d%02d%02d)\n", key, date.getYear(), date.getMonth(),
				date.getDay(), date.getHour(), date.getMinute(), date.getSecond()));
	}
}
