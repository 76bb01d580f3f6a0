/*
 * Reads a salted hash header from a reader and writes fields back with little-endian counts.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class SaltedHeader {

	byte[] hashValue;

	byte[] salt;

	byte[] verifier;

	int iterations;

	int saltSize;

	SaltedHeader() {
	}

	SaltedHeader(DataReader reader, boolean flag) {
		saltSize = reader.readInt();
		// Accepts only a 16-byte salt; any other size stops reading with IllegalStateException.
		if (saltSize != 16)
			throw new IllegalStateException(
					"Unexpected salt size.");
		salt = reader.readBytes(saltSize);
		verifier = reader.readBytes(16);
		iterations = reader.readInt();
		// The flag selects a 32-byte hash; without it the hash is 20 bytes.
		hashValue = reader.readBytes(flag ? 32 : 20);
	}

	final void write(PrimitiveWriter writer) {
		writer.writeLittleEndianInt(16);
		writer.writeBytes(salt);
		writer.writeBytes(verifier);
		writer.writeLittleEndianInt(20);
		writer.writeBytes(hashValue);
	}
}
