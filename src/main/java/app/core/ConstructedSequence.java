/*
 * Encodes its child objects as a two-byte header, each child's encoding, and two zero bytes;
 * encodedLength and writeValue walk the same getObjects enumeration and must agree.
 */
package app.core;

import java.io.IOException;
import java.util.Enumeration;

public final class ConstructedSequence extends EncodedReader {
	public ConstructedSequence() {
	}

	public ConstructedSequence(final ItemList4 items) {
		super(items);
	}

	public ConstructedSequence(final ResultFactory value) {
		super(value);
	}

	@Override
	final int encodedLength() {
		int length = 0;
		final Enumeration elements = this.getObjects();
		while (elements.hasMoreElements()) {
			length += ((ResultFactory)elements.nextElement()).create().encodedLength();
		}
		// Adds the two header bytes and two trailing zero bytes written by writeValue, so an empty
		// sequence measures 4.
		return length + 2 + 2;
	}

	@Override
	final void writeValue(final DerOutputStream derOutputStream) throws IOException {
		derOutputStream.writeByte(48);
		derOutputStream.writeByte(128);
		final Enumeration elements = this.getObjects();
		while (elements.hasMoreElements()) {
			derOutputStream.writeDerObject((ResultFactory)elements.nextElement());
		}
		derOutputStream.writeByte(0);
		derOutputStream.writeByte(0);
	}
}
