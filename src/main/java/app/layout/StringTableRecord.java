package app.layout;

import app.text.codec.ByteEncoder;

class StringTableRecord extends BiffRecord {

	private SheetModel source = null;

	/**
	 * The body is built once here, so source must be complete before construction; later changes
	 * to it are not reflected.
	 */
	StringTableRecord(SheetModel tableSource) {
		setType(241);
		this.source = tableSource;
		build();
	}

	/**
	 * There is a 24-byte header of 16-bit fields, then the string bodies. Length fields sit at 2,
	 * 4, 6 (name, title, subtitle) and at 18, 20, 22 (note, label, caption). Bodies follow in that
	 * same order. A null string writes length -1 and no body.
	 */
	private void writeFields() {
		System.arraycopy(ByteEncoder.toBytes(this.source.layout.version), 0, this.data, 0, 2);
		String str = this.source.layout.nameA;
		System.arraycopy(ByteEncoder.toBytes(
				str == null ? -1 : (short) str.length()), 0, this.data,
				2, 2);
		String str2 = this.source.layout.nameB;
		System.arraycopy(ByteEncoder.toBytes(
				str2 == null ? -1 : (short) str2.length()), 0, this.data,
				4, 2);
		String str3 = this.source.layout.nameC;
		System.arraycopy(ByteEncoder.toBytes(
				str3 == null ? -1 : (short) str3.length()), 0, this.data,
				6, 2);
		System.arraycopy(ByteEncoder.toBytes(this.source.layout.count), 0, this.data, 8, 2);
		ElementSource headers = this.source.getPageFields();
		// With no headers, both hints are 0. A negative row hint becomes the header count, and a
		// negative column hint becomes 1.
		int i4 = headers.getCount() == 0 ? 0 : this.source.pageRows;
		int i2 = headers.getCount() == 0 ? 0 : this.source.pageColumns;
		if (i4 < 0) {
			i4 = headers.getCount();
		}
		if (i2 < 0) {
			i2 = 1;
		}
		System.arraycopy(ByteEncoder.toBytes((short) i4), 0, this.data, 10,
				2);
		System.arraycopy(ByteEncoder.toBytes((short) i2), 0, this.data, 12,
				2);
		int i5 = this.source.layout.offsetA;
		// With at most one header, 65521 (0xFFF1) clears flag bits 1–3.
		if (headers.getCount() <= 1) {
			i5 &= 65521;
		}
		System.arraycopy(ByteEncoder.toBytes(i5), 0, this.data, 14, 2);
		System.arraycopy(ByteEncoder.toBytes(this.source.layout.offsetB), 0, this.data, 16,
				2);
		String str4 = this.source.layout.nameD;
		System.arraycopy(ByteEncoder.toBytes(
				str4 == null ? -1 : (short) str4.length()), 0, this.data,
				18, 2);
		String str5 = this.source.layout.nameE;
		System.arraycopy(ByteEncoder.toBytes(
				str5 == null ? -1 : (short) str5.length()), 0, this.data,
				20, 2);
		String str6 = this.source.layout.nameF;
		System.arraycopy(ByteEncoder.toBytes(
				str6 == null ? -1 : (short) str6.length()), 0, this.data,
				22, 2);
		int i6 = 24;
		String str7 = this.source.layout.nameA;
		if (str7 != null) {
			i6 = 24 + ByteWriter.writeStringBody(this.data, 24, str7);
		}
		String str8 = this.source.layout.nameB;
		if (str8 != null) {
			i6 += ByteWriter.writeStringBody(this.data, i6, str8);
		}
		String str9 = this.source.layout.nameC;
		if (str9 != null) {
			i6 += ByteWriter.writeStringBody(this.data, i6, str9);
		}
		String str10 = this.source.layout.nameD;
		if (str10 != null) {
			i6 += ByteWriter.writeStringBody(this.data, i6, str10);
		}
		String str11 = this.source.layout.nameE;
		if (str11 != null) {
			i6 += ByteWriter.writeStringBody(this.data, i6, str11);
		}
		String str12 = this.source.layout.nameF;
		if (str12 != null) {
			// The offset is not advanced because nothing follows the last string.
			ByteWriter.writeStringBody(this.data, i6, str12);
		}
	}

	/**
	 * The size must equal the 24-byte header plus every body writeFields copies. If these
	 * disagree, the array copies go out of bounds. The total is cast to short.
	 */
	void build() {
		setLength((short) (ByteWriter.encodedLength(this.source.layout.nameA)
				+ 24 + ByteWriter
				.encodedLength(this.source.layout.nameB)
				+ ByteWriter
				.encodedLength(this.source.layout.nameC)
				+ ByteWriter.encodedLength(
						this.source.layout.nameD)
				+ ByteWriter.encodedLength(
						this.source.layout.nameE)
				+ ByteWriter.encodedLength(
						this.source.layout.nameF)));
		this.data = new byte[getLength()];
		writeFields();
	}
}
