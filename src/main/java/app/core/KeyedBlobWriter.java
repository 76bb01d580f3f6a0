/*
 * Serializes string-keyed byte blobs into one stream: a header record holding the entry count,
 * then a table with one record per entry, then each entry's bytes padded to a 4-byte boundary.
 * Each table record gives the entry's tag, length, data offset and checksum. setParameters seeks
 * back and forth between the next table slot and the end of the data, so the sink must support
 * seek.
 */
package app.core;

import java.util.Iterator;
import java.util.Map;

final class KeyedBlobWriter
implements KeySetter
{
	private int chunkSize;
	private StringKeyedMap<byte[]> entries;
	
	public KeyedBlobWriter()
	{
		chunkSize = 1 << 16;
		entries = new StringKeyedMap<byte[]>(true);
	}
	
	public KeyedBlobWriter(int chunkSize)
	{
		this();
		this.chunkSize = chunkSize;
	}
	
	private static void padTo4(ByteWriter writer)
	{
		StreamUtil.pad(writer.getStream(), 4);
	}
	
	@Override
	public final void setUsage(int usage)
	{
		this.chunkSize = usage;
	}

	@Override
	public final void setEntry(String key, byte[] value)
	{
		entries.replace(key, value);
	}
	
	@Override
	public final byte[] getBytes()
	{
		Buffer2 output = new Buffer2();
		try
		{
			setParameters(output);
			return output.toByteArray();
		}
		finally
		{
			output.close();
		}
	}

	@Override
	public final void setParameters(ByteSink2 output)
	{
		ByteWriter writer = new ByteWriter(output);
		HeaderRecord header = new HeaderRecord();
		header.setVersion(chunkSize);
		header.setFlags((short)entries.getCount());
		header.write(writer);
		// Table records come first, the data of each entry follows them
		int offset = (int)(output.position() + (entries.getCount() * 16));
		long tableRecordPosition = output.position();
		Iterator<Map.Entry<String, byte[]>> iterator = entries.iterator();
		while (iterator.hasNext())
		{
			Map.Entry<String, byte[]> entry = iterator.next();
			output.seek(tableRecordPosition);
			byte[] value = entry.getValue();
			TableRecord tableRecord = new TableRecord();
			tableRecord.tag = entry.getKey();
			tableRecord.length = value.length;
			tableRecord.offset = offset;
			tableRecord.checksum = TableRecord.calcChecksum(value, value.length);
			tableRecord.write(writer);
			tableRecordPosition = output.position();
			// Masking treats the int offset as unsigned when seeking.
			output.seek(offset & 0xffffffffL);
			writer.writeBytesLength(value, value.length);
			padTo4(writer);
			offset = (int)output.position();
		}
	}
}
