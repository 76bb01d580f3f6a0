/*
 * Stores a width and a height as two ints. They can be read from or written to 8 bytes, or built
 * from doubles through CoordinateCodec, and are compared by value.
 */
package app.layout2;

import app.core.BitConverter;
import app.core.CoordinateCodec;
import app.core.ObjectUtils;
import app.core.StringUtils2;

/**
 * Holds a raw size.
 */
final class RawSize
{
	/**
	 * Width in hundredths-of-a-millimeter.
	 */
	private int width;

	/**
	 * Height in hundredths-of-a-millimeter.
	 */
	private int height;

	RawSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	static RawSize fromBytes(byte[] srcData)
	{
		RawSize data = new RawSize(
			BitConverter.readInt(srcData, 0),
			BitConverter.readInt(srcData, 4)
		);
		return data;
	}

	private boolean sameSize(RawSize o)
	{
		return (this.width == o.width) && (this.height == o.height);
	}

	static RawSize fromDoubles(double width, double height)
	{
		RawSize data = new RawSize(
			CoordinateCodec.encode(width),
			CoordinateCodec.encode(height)
		);

		return data;
	}

	final byte[] toBytes()
	{
		// Width fills the low 32 bits and height the high 32 bits: width 10 and height 20 give
		// 0x000000140000000A.
		long shl = ((long) this.height << 32);
		long res = ((long) this.width) | shl;
		return BitConverter.longToBytes(res);
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (ObjectUtils.isSameObject(null, obj))
			return false;
		if (ObjectUtils.isSameObject(this, obj))
			return true;
		// Only a RawSize can be equal, and since the class is final no subclass can appear.
		if (obj.getClass() != RawSize.class)
			return false;
		return sameSize((RawSize) obj);
	}

	@Override
	public final int hashCode()
	{
		// Mixes width times 397 with height by XOR: width 2 and height 3 give 794 ^ 3 = 793.
		return this.width * 397 ^ this.height;
	}

	@Override
	public final String toString()
	{
		long shl = ((long) this.height << 32);
		long res = ((long) this.width) | shl;
		return StringUtils2.format("Raw:0x{0:X8}, (W:{1}hm, H:{2}hm)", res, this.width, this.height);
	}
}
