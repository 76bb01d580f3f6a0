/*
 * A single shared DER NULL element: writeValue emits tag 5 with no content bytes, which encodes as
 * two bytes, the tag and a zero length.
 */
package app.core;

import java.io.IOException;

public final class NullValue2 extends NullValue {
	public static final NullValue2 INSTANCE = new NullValue2();
	private static final byte[] EMPTY = new byte[0];

	private NullValue2() {
	}

	@Override
	final int encodedLength() {
		return 2;
	}

	@Override
	final boolean isConstructed() {
		return false;
	}

	@Override
	final void writeValue(DerOutputStream out) throws IOException {
		out.writeEncoded(5, EMPTY);
	}
}
