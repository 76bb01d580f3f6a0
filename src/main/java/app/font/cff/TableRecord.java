/*
 * Reads and writes a font table directory entry: a four-character tag followed by checksum, offset
 * and length integers. Records sort by tag, and computeChecksum sums table bytes as 32-bit words.
 */
package app.font.cff;

public class TableRecord implements Comparable {

	private int checksum;

	public final String tag;

	private int offset;

	private int length;

	public TableRecord(StreamReader3 inputStream) {
		this.tag = new String(inputStream.readChars(4));
		this.checksum = inputStream.readInt();
		this.offset = inputStream.readInt();
		this.length = inputStream.readInt();
	}

	/**
	 * Sums length/4 full big-endian words, then adds any one to three leftover bytes as one
	 * zero-padded word. For bytes 01 02 03 04 05 this gives 0x01020304 + 0x05000000 = 0x06020304.
	 * Overflow wraps as int arithmetic.
	 */
	public static int computeChecksum(byte[] data, int offset, int length) {
		int checksum = 0;
		int n = length / 4;
		int idx = offset;

		for (int i = 0; i < n; i++) {
			checksum += (data[idx++] & 0xFF) << 24;
			checksum += (data[idx++] & 0xFF) << 16;
			checksum += (data[idx++] & 0xFF) << 8;
			checksum += (data[idx++] & 0xFF);
		}

		// trailing bytes form a big-endian word padded with zeros
		int byte0, byte1, byte2;

		if (idx < offset + length) {
			byte0 = (data[idx++] & 0xFF);
		} else {
			byte0 = 0;
		}

		if (idx < offset + length) {
			byte1 = (data[idx++] & 0xFF);
		} else {
			byte1 = 0;
		}

		if (idx < offset + length) {
			byte2 = (data[idx] & 0xFF);
		} else {
			byte2 = 0;
		}

		checksum += (byte0 << 24) | (byte1 << 16) | (byte2 << 8);

		return checksum;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getOffset() {
		return this.offset;
	}

	public int getLength() {
		return this.length;
	}

	@Override
	public int compareTo(Object obj) {
		TableRecord superTableRecord = (TableRecord) obj;

		return this.tag.compareTo(superTableRecord.tag);
	}

	public void setChecksum(int checksum) {
		this.checksum = checksum;
	}

	/**
	 * Writes each tag character as its low byte, then the three integers in the order the
	 * constructor reads them.
	 */
	public void writeTo(StreamWriter outputStream) {
		for (int i = 0; i < this.tag.length(); i++) {
			outputStream.writeByte((byte) this.tag.charAt(i));
		}

		outputStream.writeInt(this.checksum);
		outputStream.writeInt(this.offset);
		outputStream.writeInt(this.length);
	}
}
