package app.layout2;

import app.core.PrimitiveWriter;

/**
 * An OLE standard font (StdFont) held as a whole by an MS Forms control (key 31220, the first
 * GuidAndFont class id): writeTo writes the record BinaryRecordWriter puts after that class id,
 * in the layout ControlPropertyReader.readStdFont reads: a version byte (1), the charset (2
 * bytes), the style flags (1 byte: italic 2, underline 4, strikeout 8), the weight (2 bytes), the
 * height in ten-thousandths of a point (4 bytes) and the face name as a length byte followed by
 * that many ANSI bytes.
 */
final class PropertyBlock
{
	private final String name;
	private final int charset;
	private final int style;
	private final int weight;
	private final int height;

	/**
	 * @param name    the face name; characters outside ISO 8859-1 are written as '?', and only the
	 *                first 255 bytes are kept
	 * @param charset the character set, 1 for the default one
	 * @param style   the style flags: italic 2, underline 4, strikeout 8
	 * @param weight  the weight, 400 normal and 700 bold
	 * @param height  the height in ten-thousandths of a point (10 pt is 100000)
	 */
	PropertyBlock(String name, int charset, int style, int weight, int height)
	{
		this.name = name == null ? "" : name;
		this.charset = charset;
		this.style = style & (2 | 4 | 8);
		this.weight = weight;
		this.height = height;
	}

	final String getName()
	{
		return name;
	}

	final int getCharset()
	{
		return charset;
	}

	final int getStyle()
	{
		return style;
	}

	final int getWeight()
	{
		return weight;
	}

	final int getHeight()
	{
		return height;
	}

	final void writeTo(PrimitiveWriter output)
	{
		byte[] face = name.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		int length = Math.min(face.length, 255);
		output.writeByte((byte) 1);
		output.writeLittleEndianShort((short) charset);
		output.writeByte((byte) style);
		output.writeLittleEndianShort((short) weight);
		output.writeLittleEndianInt(height);
		output.writeByte((byte) length);
		output.writeBytesRange(face, 0, length);
	}
}
