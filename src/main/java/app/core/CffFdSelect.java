/*
 * Reads a CFF FDSelect table. create takes the format byte from the reader and builds an indexed
 * or a range-based subclass, and throws for any other format. The subclasses map a glyph id to a
 * font DICT index and write themselves back out.
 */
package app.core;

abstract class CffFdSelect
{
	public static CffFdSelect create(CffReader reader, int charStringsCount)
	{
		int type = reader.readSecondByte();
		switch (type)
		{
		case 0:
			return IndexedValues2.create2(reader, charStringsCount);
		case 3:
			return RangeFdSelect.create(reader, charStringsCount);
		}
		throw new IllegalStateException("Unknown CFF FDSelect format.");
	}
	
	public abstract int getRangeCount();
	
	public abstract void writeTo(OffsetWriter writer);
	
	public abstract int getFdIndex(int gid);
}
