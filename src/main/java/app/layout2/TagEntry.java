package app.layout2;

import app.core.BitConverter;
import app.core.FlagMerger;
import app.core.TextEncoding;

/**
 * Represents a metadata item.
 */
final class TagEntry
{
	private int id;
	private byte[] data;

	/**
	 * Initializes a new instance of the {@link TagEntry} class. 
	 */
	TagEntry(RecordReader z)
	{
		// The unsigned value is narrowed back to int, so ids above Integer.MAX_VALUE come out
		// negative.
		this.id = (int)(z.readUnsignedInt() & 0xffffffffL);
		int size = z.readInt32();
		// The size counts the 8 bytes of id and size, so the payload is size - 8 bytes.
		if (size < 8)
		{
			throw new IllegalStateException("Invalid tag size.");
		}
		this.data = z.readByteArray(size - 8);
	}

	/**
	 * Decodes the string.
	 * @param coder The coder {@code TextEncoding}.
	 * @return The new string.
	 */
	final String decodeString(TextEncoding coder)
	{
		return coder.decodeBytes(data);
	}

	/**
	 * Converts to an integer.
	 * @return The value as an integer, or -1 if the conversion cant occur.
	 */
	final int asInt()
	{
		// Only a 4-byte payload converts. Values outside 0..Integer.MAX_VALUE also give -1.
		if (data.length != 4)
		{
			return -1;
		}
		long i = ((long) BitConverter.readInt(data, 0) & 0xffffffffL);
		if (i > Integer.MAX_VALUE)
		{
			return -1;
		}
		return (int)i;
	}

	/**
	 * Returns a value indicating whether the tag has the given internal identifier.
	 */
	final boolean hasId(int id)
	{
		return this.id == id;
	}

}
