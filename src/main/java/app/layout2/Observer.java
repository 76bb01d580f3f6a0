/*
 * Reads two null-terminated names from a byte buffer, at start offsets stored in a second table,
 * and keeps them in upper case as a family name and a style name.
 */
package app.layout2;

import app.core.BitConverter;
import app.core.StringUtils2;
import app.core.TextEncoding;

final class Observer
{
	private Observer(String text, String value)
	{
		this.familyName = text;
		this.styleName = value;
	}

	private String familyName;

	private String styleName;

	static Observer fromTables(byte[] data, byte[] buf2, TextEncoding te)
	{
		if (data == null || buf2 == null)
			return null;

		String x = readName(data, buf2, 8 + 96, te);
		String y = readName(data, buf2, 8 + 104, te);

		String name = StringUtils2.toUpperAscii(y);
		String family = StringUtils2.toUpperAscii(x);

		return new Observer(family, name);

	}

	/**
	 * The start position is read as an int from data at offset. Bytes are then decoded up to the
	 * first zero, so a name with no terminator stops at the end of buffer.
	 */
	private static String readName(byte[] data, byte[] buffer, int offset, TextEncoding encoding)
	{
		int startPos = BitConverter.readInt(data, offset);
		int len;
		// Scan to the terminating zero byte
		for (len = startPos; len < buffer.length && buffer[len] != 0; len++)
		{
		}

		return encoding.decode(buffer, startPos, len - startPos);

	}

	final String getStyleName()
	{
		return this.styleName;
	}

	final String getFamilyName()
	{
		return this.familyName;
	}
}
