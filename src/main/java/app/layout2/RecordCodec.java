/*
 * Reads and writes tables of named entries. Each table starts with a 16-bit count, where 0xFFFF
 * marks the wide form followed by the real count, then a header size, then the entries. Each entry
 * name is decoded here and handed with the reader to onEntry, which consumes the rest of that
 * entry. For writing, subclasses supply the count, header size and content.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

/**
 * Reads and writes counted lists of named entries.
 */
abstract class RecordCodec {

	protected abstract void writeContent(PrimitiveWriter sink);

	protected abstract int getCount();

	protected abstract int getHeaderSize();

	protected abstract void onEntry(String name, DataReader reader);

	private void readEntry(final DataReader reader,
						   final boolean flag) {
		// Wide names have a 16-bit length, and short names have one unsigned byte.
		final int nameLength = flag ? (int) reader.readLittleEndianShort() : reader.readByte() & 255;
		final byte[] nameBytes = CommentReader.readBytes(reader, flag, nameLength);
		// MS-DOC STTB: the wide (fExtend 0xFFFF) form holds UTF-16LE characters, what writeRecord and
		// appendText write; the short form holds single-byte (Windows-1252) characters.
		final String name = flag ? app.core.TextEncoding.utf16Le().decodeBytes(nameBytes)
				: app.core.TextEncoding.forCodePage(1252).decodeBytes(nameBytes);
		
		this.onEntry(name, reader);
	}

	protected static void appendText(final String text, final PrimitiveWriter sink) {
		StringWriter.writeString(text, Integer.MAX_VALUE, sink, true, false);
	}

	final void readItems(final DataReader reader) {
		// Masking maps the signed short into 0 to 65535 so that the 0xFFFF marker can match.
		int count = reader.readShort() & 65535;
		final boolean flag = count == 65535;

		if (flag) {
			count = reader.readLittleEndianInt();
		}

		// header size, not needed here
		reader.readLittleEndianShort();
		
		for (int i = 0; i < count; i++) {
			this.readEntry(reader, flag);
		}
	}

	final void readRange(final DataReader reader,
						 final int position,
						 final int limit) {
		if (limit == 0) {
			return;
		}

		reader.getStream().seek(position);
		int count = reader.readShort() & 65535;
		final boolean flag = count == 65535;

		if (flag) {
			// Unlike readItems, this method reads the real count in the wide form as a 16-bit
			// value.
			count = reader.readLittleEndianShort();
		}

		final short headerSize = reader.readLittleEndianShort();

		// A table with count 0 but a positive header size is still read as one entry.
		if (count == 0 && headerSize > 0) {
			count = 1;
		}

		final int limitPosition = position + limit;
		
		// The loop stops at the count or at position plus limit, whichever is reached first.
		for (int i = 0; i < count && reader.getStream().getPosition() < limitPosition; i++) {
			this.readEntry(reader, flag);
		}
	}
	
	final void readUntil(final DataReader reader,
						 final int position,
						 final int limit) {
		if (limit == 0) {
			return;
		}

		reader.getStream().seek(position);
		// The bound comes from this leading 16-bit size; limit only decides the early return when
		// it is 0.
		final int recordSize = reader.readLittleEndianShort();
		final int limitPosition = position + recordSize;

		while (reader.getStream().getPosition() < limitPosition) {
			this.readEntry(reader, false);
		}
	}

	/**
	 * Returns the number of written bytes.
	 * <p>
	 * Writes the mask (0xFFFF) first; with {@code force} the count is written as int.
	 */
	final int writeRecord(final PrimitiveWriter sink,
						  final boolean force) {
		int count = this.getCount();
		
		// An empty table is written only when force is set; otherwise nothing is written and 0 is
		// returned.
		if (count != 0 || force) {
			final long start = sink.getStream().getPosition();
			sink.writeShort((short) -1);
			
			if (force) {
				sink.writeLittleEndianInt(count);
			} else {
				sink.writeLittleEndianShort((short) count);
			}
			
			final int headerSize = this.getHeaderSize();
			sink.writeLittleEndianShort((short) headerSize);
			
			this.writeContent(sink);
			// The byte count includes the marker, count, header size and content. For example,
			// with force and empty content it is 2 + 4 + 2 = 8.
			int result = (int) (sink.getStream().getPosition() - start);
			return result;
		} else {
			return 0;
		}
	}

}
