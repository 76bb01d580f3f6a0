/*
 * Serialises a SheetModel's layout into a record of type 241: a 24-byte header of two-byte fields,
 * then the bodies of six optional strings. The constructor runs build at once. build sizes the
 * buffer from the strings' encoded lengths and lets writeFields fill it, so the source must be
 * complete before construction.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class StringTableRecord extends BiffRecord {

	private SheetModel source = null;

	StringTableRecord(SheetModel tableSource) {
		setType(241);
		this.source = tableSource;
		build();
	}

	private void writeFields() {
		// The header holds version at 0, the character counts of nameA–nameC at 2–7 (-1 when
		// null), count at 8, page hints at 10–13, flags at 14, offsetB at 16 and the counts of
		// nameD–nameF at 18–23.
		System.arraycopy(ByteEncoder.toBytes(this.source.layout.version), 0, this.data, 0, 2);
		String name = this.source.layout.nameA;
		System.arraycopy(ByteEncoder.toBytes(
				name == null ? -1 : (short) name.length()), 0, this.data,
				2, 2);
		String title = this.source.layout.nameB;
		System.arraycopy(ByteEncoder.toBytes(
				title == null ? -1 : (short) title.length()), 0, this.data,
				4, 2);
		String subtitle = this.source.layout.nameC;
		System.arraycopy(ByteEncoder.toBytes(
				subtitle == null ? -1 : (short) subtitle.length()), 0, this.data,
				6, 2);
		System.arraycopy(ByteEncoder.toBytes(this.source.layout.count), 0, this.data, 8, 2);
		ElementSource headers = this.source.getPageFields();
		// Without page fields both hints are 0. A negative pageRows becomes the page field count
		// and a negative pageColumns becomes 1, so 3 fields with pageRows -1 give 3.
		int rowHint = headers.getCount() == 0 ? 0 : this.source.pageRows;
		int columnHint = headers.getCount() == 0 ? 0 : this.source.pageColumns;
		if (rowHint < 0) {
			rowHint = headers.getCount();
		}
		if (columnHint < 0) {
			columnHint = 1;
		}
		System.arraycopy(ByteEncoder.toBytes((short) rowHint), 0, this.data, 10,
				2);
		System.arraycopy(ByteEncoder.toBytes((short) columnHint), 0, this.data, 12,
				2);
		int flags = this.source.layout.offsetA;
		if (headers.getCount() <= 1) {
			// 65521 is 0xFFF1, so with at most one page field, bits 1 to 3 are cleared.
			flags &= 65521;
		}
		System.arraycopy(ByteEncoder.toBytes(flags), 0, this.data, 14, 2);
		System.arraycopy(ByteEncoder.toBytes(this.source.layout.offsetB), 0, this.data, 16,
				2);
		String note = this.source.layout.nameD;
		System.arraycopy(ByteEncoder.toBytes(
				note == null ? -1 : (short) note.length()), 0, this.data,
				18, 2);
		String label = this.source.layout.nameE;
		System.arraycopy(ByteEncoder.toBytes(
				label == null ? -1 : (short) label.length()), 0, this.data,
				20, 2);
		String caption = this.source.layout.nameF;
		System.arraycopy(ByteEncoder.toBytes(
				caption == null ? -1 : (short) caption.length()), 0, this.data,
				22, 2);
		// Bodies follow in the same A to F order as the length fields. Each present string
		// advances offset by what writeStringBody returns, and null strings take no space.
		int offset = 24;
		String nameBody = this.source.layout.nameA;
		if (nameBody != null) {
			offset = 24 + ByteWriter.writeStringBody(this.data, 24, nameBody);
		}
		String titleBody = this.source.layout.nameB;
		if (titleBody != null) {
			offset += ByteWriter.writeStringBody(this.data, offset, titleBody);
		}
		String subtitleBody = this.source.layout.nameC;
		if (subtitleBody != null) {
			offset += ByteWriter.writeStringBody(this.data, offset, subtitleBody);
		}
		String noteBody = this.source.layout.nameD;
		if (noteBody != null) {
			offset += ByteWriter.writeStringBody(this.data, offset, noteBody);
		}
		String labelBody = this.source.layout.nameE;
		if (labelBody != null) {
			offset += ByteWriter.writeStringBody(this.data, offset, labelBody);
		}
		String captionBody = this.source.layout.nameF;
		if (captionBody != null) {
			ByteWriter.writeStringBody(this.data, offset, captionBody);
		}
	}

	void build() {
		// This sum must match the bytes writeFields writes, so a new string field needs adding in
		// both places.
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
