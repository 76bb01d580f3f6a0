package app.layout2;

import app.core.ByteSink2;
import app.core.StreamAdapter;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the UTF-8 lines of a text resource stream one by one (the shape type names, the preset
 * text warp definitions). close closes the stream.
 */
final class LineStreamReader {
	private final BufferedReader reader;

	LineStreamReader(ByteSink2 stream) {
		this.reader = new BufferedReader(new InputStreamReader(new StreamAdapter(stream), StandardCharsets.UTF_8));
	}

	/**
	 * The next line without its line end, or null at the end of the stream.
	 */
	final String readLine() {
		try {
			return this.reader.readLine();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	final void close() {
		try {
			this.reader.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
