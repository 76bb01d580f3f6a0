package app.core;

import java.io.Writer;

/**
 * A text writer for MIME messages: encodes its text with the given encoding (UTF-8 unless told
 * otherwise) onto a byte stream, with CR LF line ends. Closing it flushes the text but leaves the
 * stream open for its owner.
 */
public class MimeWriter extends TextSink {

	public MimeWriter(ByteSink2 stream) {
		this(stream, TextEncoding.utf8());
	}

	public MimeWriter(ByteSink2 stream, TextEncoding encoding) {
		super(new EncodingWriter(stream, encoding));
	}

	/**
	 * Encodes each written piece at once and hands the bytes to the stream.
	 */
	private static final class EncodingWriter extends Writer {
		private final ByteSink2 stream;
		private final TextEncoding encoding;

		EncodingWriter(ByteSink2 stream, TextEncoding encoding) {
			this.stream = stream;
			this.encoding = encoding;
		}

		@Override
		public void write(char[] chars, int offset, int count) {
			if (count > 0) {
				byte[] bytes = encoding.encodeRange(chars, offset, count);
				stream.write(bytes, 0, bytes.length);
			}
		}

		@Override
		public void flush() {
			stream.flush();
		}

		@Override
		public void close() {
			flush();
		}
	}
}
