package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

/**
 * One mail merge data source of the binary mail merge state (a Pmfs of eight bytes): the source
 * kind (-1, written 0xFF, for none), whether the data file must exist where its name says
 * (fLinkToFnm), the field and record separator tokens of a data file, and the index of the file
 * name entry.
 */
final class FontEntry {
	/** The data source kind: 0 data file, 1 Access, 2 Excel, 3 Query, 4 ODBC, 5 ODSO; -1 none. */
	int type;
	/** The index of the source's file name in the name table (fnpi). */
	int codePage;
	/** Whether the data file is linked by its name (fLinkToFnm). */
	boolean locked;
	/** The token that separates the fields of a data file (tkField). */
	int margin;
	/** The token that separates the records of a data file (tkRec). */
	int padding;

	final void write(PrimitiveWriter output) {
		output.writeByte((byte) this.type);
		output.writeByte((byte) (this.locked ? 1 : 0));
		output.writeShort((short) this.margin);
		output.writeShort((short) this.padding);
		output.writeShort((short) this.codePage);
	}

	/**
	 * Reads back what write stores: the kind byte (0xFF gives -1), the flags byte (bit 0
	 * fLinkToFnm), the field and record tokens and the file name index (all unsigned 16-bit).
	 */
	static FontEntry read(DataReader reader) {
		FontEntry entry = new FontEntry();
		entry.type = reader.readByte();
		entry.locked = (reader.readByte() & 1) != 0;
		entry.margin = reader.readUnsignedShort();
		entry.padding = reader.readUnsignedShort();
		entry.codePage = reader.readUnsignedShort();
		return entry;
	}
}
