/*
 * Captures a reader and its current position, peeks one byte after seeking 0x1FF in mode 1, and
 * seeks back to the start, so subclasses read from where the caller left the reader.
 */
package app.layout2;

import app.core.DataReader;

abstract class StreamHeader {
	private DataReader source;
	private long startPos;
	private int typeByte;

	protected StreamHeader(DataReader source) {
		this.source = source;
		
		startPos = source.getCursor().getPosition();	
		
		// Get type byte.
		source.getCursor().seek(0x1FF, 1);
		// Masking with 255 keeps the byte unsigned, in the range 0 to 255.
		typeByte = source.readByte() & 255;
		source.getCursor().seek(startPos, 0);
	}
	
	protected final DataReader getSource() { return source; }
	protected final int getTypeByte() { return typeByte; }
	
	protected final long getStartPos() { return startPos; }
}
