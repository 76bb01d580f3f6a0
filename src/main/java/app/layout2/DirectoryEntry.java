/*
 * Reads one directory entry record: a length-prefixed UTF-8 path, then a folder flag, an offset
 * and a size, each stored as a variable-length integer. The path is upper-cased in ASCII and loses
 * one leading slash.
 */
package app.layout2;

import app.core.DataReader;
import app.core.SequenceConstants;
import app.core.StringUtils2;
import app.core.TextEncoding;

final class DirectoryEntry
{
	private boolean isFolder;
	private long offset;
	private long size;
	private String path;

	private DirectoryEntry(String path, boolean isFolder, long offset, long size)
	{
		this.path = path;
		this.isFolder = isFolder;
		this.offset = offset;
		this.size = size;
	}
	
	private static long readPackedLong(DataReader reader)
	{
		long result = 0;
		int count = 1;

		byte next = reader.readByte(); 

		// A byte with the high bit set adds 7 more bits, most significant group first, and the
		// first byte without it ends the value. For example, 0x81 0x05 gives (1 << 7) + 5 = 133.
		while ((int)next < 0)
		{
            // At most eight continuation bytes may come before the final byte; a ninth one raises
            // the error.
            if (count == 9)
			{
				throw new IllegalStateException("Directory entry has malformed data.");
			}

			result = (result << 7) + (next & 0x7f);
			
			next = reader.readByte();
			
			count++;
		}
		
		return (result << 7) + next;
	}

	static DirectoryEntry read(DataReader reader)
	{
		long pathByteLength = readPackedLong(reader);
		// The length must fit an int because readBytes takes an int.
		if (pathByteLength > Integer.MAX_VALUE)
		{
			throw new IllegalStateException("Directory entry has malformed data.");
		}
		
		byte[] pathBytes = reader.readBytes((int)pathByteLength);

		String path = TextEncoding.utf8().decodeBytes(pathBytes);
		path = StringUtils2.toUpperAscii(path);
		if (path.startsWith("/"))
		{
			path = path.substring(1);
		}

		// Any value other than 1 means the entry is not a folder.
		boolean isFolder = readPackedLong(reader) == 1;
		long offset = readPackedLong(reader);
		long size = readPackedLong(reader);

		return new DirectoryEntry(path, isFolder, offset, size);
	}

	final long getSize()
	{
		return size;
	}

	final String getPath()
	{
		return path;
	}

	final long getOffset()
	{
		return offset;
	}

	final boolean isFolder()
	{
		return isFolder;
	}
}
