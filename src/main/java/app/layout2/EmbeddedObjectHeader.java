package app.layout2;

import app.core.DataReader;
import app.core.StreamUtil;
import app.core.StringUtils3;
import app.core.TextEncoding;

public class EmbeddedObjectHeader
{
	private String title;
	private String subject;
	String name;
	byte[] data;
	
	EmbeddedObjectHeader()
	{
	}
	
	EmbeddedObjectHeader(OleObjectWriter parent)
	{
	}
	
	private static String readUtf16(DataReader reader, int count)
	{
		byte[] bytes = reader.readBytes(count * 2);
		return TextEncoding.utf16Le().decodeBytes(bytes);
	}
	
	// Reads a zero-terminated string in code page 1251
	private static String readCString(DataReader reader)
	{
		StringBuilder result = new StringBuilder();
		byte[] buf = new byte[1];
		while (true)
		{
			if (!StreamUtil.hasBytes(reader, 1))
			{
				break;
			}
			reader.read(buf, 0, 1);
			char[] decoded = TextEncoding.forCodePage(1251).decodeChars(buf);
			if (decoded[0] == '\u0000')
			{
				break;
			}
			result.append(decoded[0]);
		}
		return result.toString();
	}
	
	private static String readOptionalString(DataReader reader)
	{
		if (StreamUtil.hasBytes(reader, 4))
		{
			int length = reader.readInt32();
			if (length > 0 && length <= Integer.MAX_VALUE / 2 && StreamUtil.hasBytes(reader, length * 2))
			{
				return EmbeddedObjectHeader.readUtf16(reader, length);
			}
		}
		return "";
	}
	
	private void readStrings(DataReader reader)
	{
		String value = EmbeddedObjectHeader.readOptionalString(reader);
		this.name = !StringUtils3.isNotEmpty(value) ? this.name : value;
		value = EmbeddedObjectHeader.readOptionalString(reader);
		this.title = !StringUtils3.isNotEmpty(value) ? this.title : value;
		value = EmbeddedObjectHeader.readOptionalString(reader);
		this.subject = !StringUtils3.isNotEmpty(value) ? this.subject : value;
	}
	
	/** The file name the package was made from ("" or null when it has none). */
	final String getFileName()
	{
		return this.name;
	}
	public String getTitle()
	{
		return this.title;
	}
	
	public String getSubject()
	{
		return this.subject;
	}
	
	final boolean hasNoData()
	{
		return this.data == null;
	}
	
	final void read(DataReader reader)
	{
		int version = reader.readInt16() & 65535;
		if (version != 2)
		{
			return;
		}
		this.title = EmbeddedObjectHeader.readCString(reader);
		this.subject = EmbeddedObjectHeader.readCString(reader);
		reader.readInt16();
		int storageFormat = reader.readInt16() & 65535;
		switch (storageFormat)
		{
		case 1:
			reader.readInt16();
			this.name = EmbeddedObjectHeader.readCString(reader);
			this.data = null;
			break;
		case 3:
			reader.readInt32();
			this.name = EmbeddedObjectHeader.readCString(reader);
			int dataLength = reader.readInt32();
			if (dataLength < 0 || !StreamUtil.hasBytes(reader, dataLength))
			{
				return;
			}
			this.data = reader.readBytes(dataLength);
			break;
		default:
			return;
		}
		this.readStrings(reader);
	}
}
