/*
 * Decodes a string of hex digits into bytes, two digits per byte with the high nibble first. All
 * read methods share one cursor, so each call continues where the previous one stopped. Multi-byte
 * values are read with the first byte lowest.
 */
package app.layout2;

import app.core.StringUtils3;

final class HexByteReader
{
	private int position;
	private String hex;
	
	HexByteReader(final String hex)
	{
		this.hex = hex;
	}
	
	private int readNibble()
	{
		// At the end of the string this returns -1 instead of throwing.
		if (this.position == this.hex.length())
		{
			return -1;
		}
		return StringUtils3.digitValue(this.hex.charAt(this.position++));
	}
	
	final byte readByte()
	{
		// The first digit is shifted into the high nibble, so "3F" gives 0x3F.
		return (byte)((byte)((byte)(this.readNibble() << 4) | 0x0) | (byte)this.readNibble());
	}
	
	final byte[] readHexBytes()
	{
		// An odd trailing digit is left unread; five digits give two bytes.
		final int count = this.hex.length() / 2;
		final byte[] bytes = new byte[count];
		for (int i = 0; i < count; i++)
		{
			bytes[i] = this.readByte();
		}
		return bytes;
	}
	
	final short readShort()
	{
		// The first byte is the low byte, so "3412" gives 0x1234.
		return (short)((this.readByte() & 0xFF) & 0xFF | 0x0 | (this.readByte() & 0xFF) << 8);
	}
	
	final int readInt()
	{
		return (this.readByte() & 0xFF) & 0xFF | 0x0 | (this.readByte() & 0xFF) << 8 | (this.readByte() & 0xFF) << 16 | (this.readByte() & 0xFF) << 24;
	}
	
	final byte[] readByteArray(int count)
	{
		final byte[] bytes = new byte[count];
		for (int i = 0; i < count; i++)
		{
			bytes[i] = this.readByte();
		}
		return bytes;
	}
}
