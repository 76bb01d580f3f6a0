package app.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes text, a byte count, or an offset and length range to a stream.
 */
public interface BaseCodec {
	public int writeString(String s, OutputStream OS) throws IOException ;
	public int writeBytes(byte[] bytes, int amount, OutputStream OS) throws IOException;
	public int writeRange(byte [] bytes, int off, int len, OutputStream OS) throws IOException;
}
