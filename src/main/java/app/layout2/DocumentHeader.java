/*
 * Reads a header in a fixed order: a bitmap header, a flag byte (nonzero means encrypted), three
 * skipped bytes and a 32-byte key.
 */
package app.layout2;

import app.core.DataReader;

final class DocumentHeader {
	BitmapHeader header;
	boolean encrypted;
	byte[] key;

	DocumentHeader(DataReader reader) {
		this.header = new BitmapHeader(reader);
		this.encrypted = reader.readByte() != 0;
		reader.readByte();
		reader.readByte();
		reader.readByte();
		this.key = reader.readBytes(32);
	}

}
