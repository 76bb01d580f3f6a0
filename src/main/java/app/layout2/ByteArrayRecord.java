/*
 * Reads a byte array whose length is the inherited getValue() result, then writes the same bytes
 * back out unchanged.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class ByteArrayRecord extends ValueRecord3 {

	private byte[] data;

	ByteArrayRecord(int id, int level) {
		super(id, level);
	}

	@Override
	final void apply(DataReader reader) {
		this.data = reader.readBytes(getValue());
	}

	@Override
	final void write(PrimitiveWriter writer) {
		writer.writeBytes(data);
	}

}
