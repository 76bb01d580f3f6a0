/*
 * Reads and writes a record of three flags, three short values, four counted strings and a counted
 * list of SizedName entries. The constructor seeks to the route slip offset in the FIB, reads the
 * record and restores the stream position. write emits the same field order, using little-endian
 * shorts, and returns the number of bytes written.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class StyleSheetRecord
{
	private ItemList4 records;
	private boolean hidden;
	private boolean locked;
	private boolean fixed;
	private int style;
	private int width;
	private int align;
	private String primaryName;
	private String secondaryName;
	private String uri;
	private String label;

	StyleSheetRecord(FileInformationBlock fib, DataReader reader, int nScript)
	{
		records = new ItemList4();
		// A zero length means there is no record: the fields keep their defaults and the list
		// stays empty.
		if (fib.wordSpecialInfo.routeSlip.second == 0)
			return;

		long offset = reader.getStream().getPosition();
		reader.getStream().setPosition(fib.wordSpecialInfo.routeSlip.first);
		hidden = reader.readShort() != 0;
		locked = reader.readShort() != 0;
		fixed = reader.readShort() != 0;
		// One short is skipped on read and written back as 0.
		reader.readShort();
		style = reader.readShort();
		width = reader.readShort();
		align = reader.readShort();
		// The count read here sizes the loop below; a negative short reads no entries.
		short count = reader.readShort();
		primaryName = CommentReader.readCountedString(reader, nScript);
		secondaryName = CommentReader.readCountedString(reader, nScript);
		uri = CommentReader.readCountedString(reader, nScript);
		label = CommentReader.readCountedString(reader, nScript);
		for (int i = 0; i < count; i++)
		{
			records.add(new SizedName(reader, nScript));
		}
		// Restoring the saved position lets the caller continue reading where it left off.
		reader.getStream().setPosition(offset);
	}

	final int write(PrimitiveWriter stream, int nScript)
	{
		long start = stream.getStream().getPosition();
		stream.writeLittleEndianShort((short) (hidden ? 1 : 0));
		stream.writeLittleEndianShort((short) (locked ? 1 : 0));
		stream.writeLittleEndianShort((short) (fixed ? 1 : 0));
		stream.writeLittleEndianShort((short) 0);
		stream.writeLittleEndianShort((short) style);
		stream.writeLittleEndianShort((short) width);
		stream.writeLittleEndianShort((short) align);
		stream.writeLittleEndianShort((short) records.size());
		StringWriter.writeString(stream, primaryName, nScript, true);
		StringWriter.writeString(stream, secondaryName, nScript, true);
		StringWriter.writeString(stream, uri, nScript, true);
		StringWriter.writeString(stream, label, nScript, true);
		for (int i = 0; i < records.size(); i++)
		{
			records.get(i).write(stream, nScript);
		}
		// The result counts every byte written, e.g. 16 for the eight shorts plus whatever the
		// strings and entries took.
		return (int) (stream.getStream().getPosition() - start);
	}
}
