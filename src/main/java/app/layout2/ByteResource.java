/*
 * An in-memory named resource backed by a slice of a byte array. The constructors all funnel into
 * the six-argument one; those without an encoding pass null, so hasSource reports false.
 * createStream wraps the same array, offset and length in a new Buffer2 on every call.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.TextEncoding;

final class ByteResource extends NamedResource
{
	private byte[] data;
	private int offset;
	private int length;

	ByteResource(TextEncoding encoding, String name, String mimeType, Buffer2 buffer)
	{
		this(encoding, name, mimeType, buffer.getBuffer(), 0, buffer.getLength());
	}

	/**
	 * length arrives as a long but is stored narrowed to int.
	 */
	ByteResource(TextEncoding encoding, String name, String mimeType, byte[] data, int offset, long length)
	{
		super(encoding, name, mimeType);
		this.data = data;
		this.offset = offset;
		this.length = (int)length;
	}

	ByteResource(String name, String mimeType, Buffer2 buffer)
	{
		this(null, name, mimeType, buffer);
	}

	ByteResource(String name, String mimeType, byte[] data)
	{
		this(null, name, mimeType, data, 0, data.length);
	}

	ByteResource(String name, String mimeType, byte[] data, int offset, int length)
	{
		this(null, name, mimeType, data, offset, length);
	}

	@Override
	final Buffer2 createStream()
	{
		return new Buffer2(data, offset, length);
	}
}
