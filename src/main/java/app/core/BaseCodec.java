package app.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A binary-to-text codec (Base64, hex): decodes text or encoded bytes, and encodes an offset and
 * length range, writing the result to a stream and returning the number of bytes written.
 */
public interface BaseCodec {
	public int decode(String s, OutputStream OS) throws IOException ;
	public int decode(byte[] bytes, int amount, OutputStream OS) throws IOException;
	public int encode(byte [] bytes, int off, int len, OutputStream OS) throws IOException;
}
