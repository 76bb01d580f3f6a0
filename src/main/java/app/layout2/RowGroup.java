package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class RowGroup extends TypedSparseArray<FileHeaderRecord> {
	RowGroup() {
		super(30);
	}

	/**
	 * Returns the number of bytes written, measured from the change in stream position.
	 */
	final int layoutChildren(PrimitiveWriter writer) {
		int startPosition = (int) writer.getStream().getPosition();

		for (int i = 0; i < this.size(); ++i) {
			FileHeaderRecord record = (FileHeaderRecord) this.get(i);
			record.writePageInfo(writer);
		}

		return (int) writer.getStream().getPosition() - startPosition;
	}

	/**
	 * Reads length / 18 records from offset into entries that already exist. A trailing partial
	 * record is not read.
	 */
	final void drawRows(DataReader reader, int offset, int length) {
		reader.getStream().seek(offset);

		// each record takes 18 bytes
		for (int i = 0; i < length / 18; ++i) {
			FileHeaderRecord record = (FileHeaderRecord) this.get(i);
			record.readPageInfo(reader);
		}
	}

	@Override
	protected final Visitor2 createItem(DataReader reader) {
		return new FileHeaderRecord(reader);
	}
}
