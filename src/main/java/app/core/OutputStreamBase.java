package app.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream a digest, MAC or signature verifier is fed through: bytes written go into the
 * calculation; update is a shorthand for writing a whole array.
 */
public abstract class OutputStreamBase extends OutputStream {

	public void update(byte[] in) throws IOException {
		write(in, 0, in.length);
	}
}
