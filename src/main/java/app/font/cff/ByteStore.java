package app.font.cff;

import app.layout.ByteStream;

/**
 * Holds a block of bytes, in memory or elsewhere, and hands it out as an array or as a stream
 * positioned at its start.
 */
public interface ByteStore {
	void setBytes(byte[] bytes);

	byte[] getBytes();

	ByteStream getStream();
}
