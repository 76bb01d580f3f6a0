/*
 * Yields an Asn1Primitive on request; opening can fail with IOException.
 */
package app.core;

import java.io.IOException;

public interface StreamSource2 {
	Asn1Primitive openStream() throws IOException;
}
