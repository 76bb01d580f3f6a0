/*
 * Holds a raw byte payload as a record whose value is the payload length. apply reads exactly that
 * many bytes and write emits them unchanged.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class BinaryBlobRecord extends ValueRecord3 {
	private byte[] data;
	
	BinaryBlobRecord(int headerId, int value) {
		super(headerId, value);
	}
	
	BinaryBlobRecord(byte []data) {
		// The array length becomes the record value, so reading the record back fetches the same
		// byte count.
		super(780, data.length);
		this.data = data;
	}
	
	@Override
	final void apply(DataReader reader) {
		this.data = reader.readBytes(getValue());
	}
	
	@Override
	final void write(PrimitiveWriter w) {
		w.writeBytes(data);
	}
	
	final byte[] getData() { 
		return data; 
	}
}
