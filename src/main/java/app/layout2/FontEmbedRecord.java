/*
 * Reads and writes one embedded-font record of type 0x02f, carrying a family name, an alternate
 * name, 16 bytes of font data and a charset value.
 */
package app.layout2;

import app.core.TextEncoding;

class FontEmbedRecord extends VbaReference {

	private String familyName;
	private String altName;
	private int charset;
	private byte[] fontData;

	FontEmbedRecord(String name) {
		super(name);
	}

	public int getRecordType() {
		return 0x02f;
	}

	@Override
	void readBody(StringRecordReader reader) {
		// Lengths and shorts read without being kept are passed over. A following 0x16 marker
		// makes the reader resolve the name through records 0x16 and 0x3e.
		reader.readLength();
		familyName = reader.getString();
		reader.readLength();
		reader.readSignedShort();
		if (reader.peekUnsignedShort() == 0x16) {
			reader.resolveName(0x16, 0x3e);
		}
		reader.readSignedShort();
		reader.readLength();
		altName = reader.getString();
		reader.readLength();
		reader.readSignedShort();
		fontData = reader.readBytes(16);
		charset = reader.readLength();
	}

	@Override
	void write(BinaryWriter2 writer) {
		// The name goes out first as record 0x16 and as a UTF-16LE record 0x3e. The body lengths
		// are the encoded name size plus 10 for the family name and plus 30 for the alternate
		// name.
		writer.writeStringRecord((short) 0x16, getName());
		writer.writeCharsetRecord((short) 0x3e, TextEncoding.utf16Le(), getName());
		writer.writeShort((short) getRecordType());
		writer.writeLength(writer.getCharset().encode(familyName).length + 10);
		writer.writeText(familyName);
		writer.writeLength(0);
		writer.writeEmptyRecord();
		writer.writeShort((short) 0x30);
		writer.writeLength(writer.getCharset().encode(altName).length + 30);
		writer.writeText(altName);
		writer.writeLength(0);
		writer.writeEmptyRecord();
		writer.writeBytes(fontData);
		writer.writeLength(charset);
	}

}
