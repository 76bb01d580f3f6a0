package app.layout2;

import app.core.ArrayUtils;

/**
 * Data chunk whose bounds are taken from an FDST record.
 */
final class FdstChunk
{
	/** Start offset of the chunk. */
	private int start;
	/** Byte length of the chunk. */
	private int size;

	/**
	 * Constructs a chunk descriptor by reading the start and end offsets
	 * from the record reader.
	 *
	 * @param reader record reader positioned at this chunk's entry
	 */
	FdstChunk(RecordReader reader)
	{
		start = reader.readInt32();
		// The record stores an end offset, not a length. For example, start 100 and end 160 give a
		// size of 60.
		size  = reader.readInt32() - start;

		if (size < 0)
		{
			throw new IllegalStateException("Invalid FDST chunk size.");
		}
	}

	/**
	 * Returns a copy of this chunk's bytes extracted from the content buffer.
	 *
	 * @param content content buffer
	 *
	 * @return byte array of exactly {@code size} bytes
	 */
	final byte[] copyChunk(byte[] content)
	{
		// Checking size against content.length - start avoids computing start + size, which could
		// overflow for large values.
		if ((start < 0) || (start > content.length) || (size > content.length - start))
		{
			throw new IllegalStateException("Invalid FDST chunk bounds.");
		}

		byte[] chunk = new byte[size];
		ArrayUtils.arrayCopyConverting(content, start, chunk, 0, size);
		return chunk;
	}
}
