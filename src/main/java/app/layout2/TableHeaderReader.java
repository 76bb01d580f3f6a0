package app.layout2;

/** 
 * Reads the header fields of a record; the remaining fields are read only for kind 2.
 */
final class TableHeaderReader
{
	int flagA;

	int flagB;

	int flagC;

	/** 
	 * Reads a zero-terminated string.
	 */
	private static String readString(app.core.DataReader reader)
	{
		StringBuilder sb = new StringBuilder();
		for (;;)
		{
			// The zero terminator is consumed but not appended. The strings of the native OLE
			// header are single-byte (ANSI) text.
			char c = (char) reader.readUnsignedByte();
			if (c == 0)
			{
				break;
			}
			sb.append(c);
		}

		return sb.toString();
	}

	TableHeaderReader(app.core.DataReader reader)
	{
		// The leading int is skipped.
		reader.readInt();
		// Masking reads the short as unsigned, e.g. -2 becomes 65534.
		this.flagA = reader.readShort() & 0xFFFF;
		// Only kind 2 reads further; otherwise flagB and flagC stay 0.
		if (this.flagA != 2)
		{
			return;
		}
		readString(reader);
		readString(reader);
		reader.readShort();
		this.flagB = reader.readShort() & 0xFFFF;
		// flagC is set only for flagB 3; other values read nothing more.
		switch (this.flagB)
		{
			case 1:
				reader.readShort();
				readString(reader);
				reader.readShort();
				break;
			case 3:
				reader.readInt();
				readString(reader);
				this.flagC = reader.readInt();
				break;

		}
	}
}
