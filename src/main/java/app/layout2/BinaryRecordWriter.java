/*
 * Serializes property values and strings into a binary stream through a PrimitiveWriter. It pads
 * with zero bytes so fields land on boundaries of up to four bytes, counted from the stream
 * position seen at construction. Property bytes come from the StyleDefaults context, and
 * properties still at their default are skipped. Strings are written as a 32-bit length header,
 * whose top bit marks ASCII, followed by the encoded text. Records are framed by two
 * computeChecksum calls on the writer around a short offset and one or two ints.
 */
package app.layout2;

import java.util.ArrayList;

final class BinaryRecordWriter {
	/**
	 * Stream position captured at construction; align measures padding from here, not from the
	 * start of the stream.
	 */
	private int startPosition;
	private app.core.PrimitiveWriter output;
	private StyleDefaults context;

	BinaryRecordWriter(app.core.PrimitiveWriter writer,
			StyleDefaults defaults) {
		this.startPosition = (int) writer.getStream().getPosition();
		this.output = writer;
		this.context = defaults;
	}

	/**
	 * Returns the header plus the text, padded with zero bytes to a multiple of four. Example:
	 * ASCII "abc" encodes to 3 bytes, and 3 + 4 = 7, so one zero byte is added for 8 in all; the
	 * header is 3 with the top bit set. The length is masked to its low 28 bits, and an empty
	 * string gets no ASCII bit.
	 */
	private static byte[] encodeString(String value) {
		app.core.TextEncoding encoding = app.core.StringUtils3.isAscii(value)
			? app.core.TextEncoding.ascii()
			: app.core.TextEncoding.utf16Le();
		byte[] encoded = encoding.encode(value);
		long length = encoded.length & 0xffffffffL & 0xfffffffL;
		// the top bit of the length header flags the ascii encoding
		int header = (int) (length
			| ((encoding.equals(app.core.TextEncoding.ascii()) && length > 0L) ? Integer.MIN_VALUE : 0));
		byte[] headerBytes = app.core.BitConverter.intToBytes(header);
		byte[] result = new byte[encoded.length + 4
			+ ((encoded.length + 4) % 4 == 0 ? 0 : 4 - ((encoded.length + 4) % 4))];
		System.arraycopy(headerBytes, 0, result, 0, 4);
		System.arraycopy(encoded, 0, result, 4, encoded.length);
		return result;
	}

	/**
	 * Keeps only the first length bytes of the four that BitConverter produces, so a length of 2
	 * yields a two-byte value.
	 */
	private static byte[] intBytes(int value, int length) {
		byte[] bytes = app.core.BitConverter.intToBytes(value);
		if (length == 4) {
			return bytes;
		}
		byte[] result = new byte[length];
		System.arraycopy(bytes, 0, result, 0, length);
		return result;
	}

	/**
	 * Returns null when the property needs no output: for most ids when it still holds its
	 * default, and for 31220 only when hasSupport is true. writeProperty passes its alignment as
	 * length, so that number also decides how many bytes an int keeps. Strings come back bare,
	 * with no length header or padding, and colors always take four bytes.
	 */
	private byte[] getPropertyBytes(int id, int length) {
		if ((id == 31220)) {
			if (hasSupport())
				return null;
		} else if (context.isDefault(id)) {
			return null;
		}

		switch (id) {
			case 31155 :
			case 31030 :
			case 31015 : {
				String str = (String) context.get(id);
				app.core.TextEncoding encoding = app.core.StringUtils3.isAscii(str)
					? app.core.TextEncoding.ascii()
					: app.core.TextEncoding.utf16Le();
				return encoding.encode(str);
			}
			case 31020 :
			case 31040 :
			case 31055 :
			case 31080 :
			case 31085 :
			case 31125 :
			case 31135 :
			case 31160 :
			case 31165 :
			case 31170 :
			case 31175 :
			case 31180 :
			case 31185 :
			case 31195 :
			case 31215 :
			case 31225 :
			case 31230 :
			case 31235 :
			case 31265 :
			case 31270 :
			case 31285 :
			case 31290 :
			case 31330 :
			case 31335 :
			case 31340 :
			case 31360 :
			case 31405 :
			case 31625 :
			case 31700 :
			case 31725 :
			case 31730 :
			case 31735 :
			case 31740 :
			case 31045 :
				return intBytes((Integer) context.get(id), length);
			case 31065 : {
				char c = ((Character) context.get(id)).charValue();
				return intBytes(c, length);
			}
			case 31000 :
			case 31005 :
			case 31050 : {
				Color2 c = (Color2) context.get(id);
				return app.core.BitConverter.intToBytes(c.toRaw());
			}
			case 31026 :
			case 31260 :
				return ((PageSize) context.get(id)).toBytes();
			case 31025 :
			case 31255 :
				return ((RawSize) context.get(id)).toBytes();
			case 31070 :
			case 31060 :
			// 31220 reaches this case whenever hasSupport is false, including while it is still at
			// its default, and then yields the two bytes of -1.
			case 31220 :
				return app.core.BitConverter.shortToBytes((short) -1);
			default :
				return intBytes((Integer) context.get(id), length);
		}
	}

	/**
	 * True only when 31220 is at its default and PasswordProtection reports the context as
	 * protected.
	 */
	private boolean hasSupport() {
		if (!context.isDefault(31220)) {
			return false;
		}
		return PasswordProtection.isProtected(context);
	}

	final void writeAlignedInt(int value) {
		byte[] bytes = app.core.BitConverter.intToBytes(value);
		align(4);
		output.writeBytesRange(bytes, 0, 4);
	}

	/**
	 * Writes only the length header, aligned to four, and returns the encoded text for the caller
	 * to write. An empty string writes nothing and returns null.
	 */
	final byte[] writeStringAligned(String str) {
		if (!app.core.StringUtils3.isNotEmpty(str))
			return null;

		app.core.TextEncoding encoding = app.core.StringUtils3.isAscii(str)
			? app.core.TextEncoding.ascii()
			: app.core.TextEncoding.utf16Le();
		byte[] encodedBytes = encoding.encode(str);
		long length = encodedBytes.length & 0xffffffffL & 0xfffffffL;
		int packedLength = (int) (length
			| ((encoding.equals(app.core.TextEncoding.ascii()) && length > 0L) ? Integer.MIN_VALUE : 0));

		writeAlignedInt(packedLength);
		return encodedBytes;
	}

	/**
	 * Four zero bytes shared by every instance; align copies at most three of them, since the
	 * remainder it pads is at least 1.
	 */
	private static byte[] padding = new byte[4];

	/**
	 * Example: start 10, position 17, alignment 4 gives a diff of 7 and a remainder of 3, so 1
	 * padding byte is written. Alignments above four are treated as four.
	 */
	final void align(int alignment) {
		if (alignment == 1)
			return;

		alignment = Math.min(4, alignment);

		int diff = (int) output.getStream().getPosition() - startPosition;
		int endPos = diff % alignment;

		if (endPos == 0)
			return;

		output.writeBytesRange(padding, 0, alignment - endPos);
	}

	final void writeRecord(int prefix, int id) {
		writeRecordBody(prefix, id, -1);
	}

	/**
	 * Encodes each string with encodeString and leaves buffer positioned at the total byte count.
	 * For example, "abc" and "hello" give 8 + 12 = 20.
	 */
	static byte[][] encodeAll(ArrayList<String> values, Cursor2 buffer) {
		byte[][] buffers = new byte[values.size()][];
		buffer.setPosition(0);
		for (int i = 0; i < values.size(); i++) {
			buffers[i] = encodeString(values.get(i));
			buffer.setPosition(buffer.getPosition() + buffers[i].length);
		}
		return buffers;
	}

	private void writeInt(int value) {
		byte[] b = app.core.BitConverter.intToBytes(value);
		output.writeBytesRange(b, 0, 4);
	}

	/**
	 * Empty input writes nothing, not even padding, and returns false.
	 */
	final boolean writeBytes(byte[] value, int alignment) {
		if (!app.core.ArrayOps.isNotEmpty(value))
			return false;

		align(alignment);

		output.writeBytes(value);
		return true;
	}

	final boolean writeProperty(int id, int alignment) {
		byte[] value = getPropertyBytes(id, alignment);

		if (value == null)
			return false;

		writeBytes(value, alignment);
		return true;
	}

	/**
	 * The class id is written unaligned, followed by the int 29804 and the data length. Empty data
	 * still gets this header, with a length of 0.
	 */
	final void writeBlob(byte[] data) {
		writeBytes(ChartObject.embeddedClsid.getBytes(), 1);
		writeInt(29804);
		writeInt(data.length);

		writeBytes(data, 1);
	}

	/**
	 * Each buffer is written with alignment 1, so no padding goes between them.
	 */
	final boolean writeAll(byte[][] buffers) {
		if ((buffers == null) || (buffers.length == 0))
			return false;

		for (byte[] value : buffers) {
			writeBytes(value, 1);
		}

		return true;
	}

	/**
	 * The second isDefault check reads the context again after isProtected has run. A non-default
	 * 31220 holds a PropertyBlock that writes itself after its class id; otherwise the other class
	 * id is followed by the protection data.
	 */
	final void writeClassId() {
		if (context.isDefault(31220)) {
			PasswordProtection.isProtected(context);
		}

		if (!context.isDefault(31220)) {
			app.core.ByteReader clsid = new app.core.ByteReader(
					"0be35203-8f91-11ce-9de3-00aa004bb851");
			output.writeBytes(clsid.toByteArray());
			PropertyBlock block = (PropertyBlock) context.get(31220);
			block.writeTo(output);
		} else {
			app.core.ByteReader clsid = new app.core.ByteReader(
					"afc20920-da4e-11ce-b943-00aa006887b4");
			output.writeBytes(clsid.toByteArray());

			PasswordProtection.writeProtection(output, context);
		}
	}

	/**
	 * id is raised by 2 before both the offset and the checksum use it. Example: at position 100
	 * with id 6, id becomes 8 and the short written is 100 - 2 - 8 = 90. A value of -1 means no
	 * trailing int, so -1 itself can't be written.
	 */
	final void writeRecordBody(int prefix, int id, int value) {
		id += 2;
		int pos = (int) (output.getStream().getPosition() - 2L - id);

		output.computeChecksum(id, 0);
		output.writeLittleEndianShort((short) pos);
		output.writeInt(prefix);
		if (value != -1)
			output.writeInt(value);
		output.computeChecksum(0, 2);
	}
}
