/*
 * Index mapper that can also open an OutputEncoder over a given output stream.
 */
package app.core;

import java.io.OutputStream;

public interface StreamEncoder<T extends StyleProvider> extends IndexMapper<T> {
	OutputEncoder openEncoder(OutputStream out);
}
