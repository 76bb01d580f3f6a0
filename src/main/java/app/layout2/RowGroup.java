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
		int i = (int) writer.getStream().getPosition();

		for (int i2 = 0; i2 < this.size(); ++i2) {
			FileHeaderRecord record = (FileHeaderRecord) this.get(i2);
			record.writePageInfo(writer);
		}

		return (int) writer.getStream().getPosition() - i;
	}

	/**
	 * Reads n2 / 18 records from offset n into entries that already exist. A trailing partial
	 * record is not read.
	 */
	final void drawRows(DataReader reader, int n, int n2) {
		reader.getStream().seek(n);

		// each record takes 18 bytes
		for (int i = 0; i < n2 / 18; ++i) {
			FileHeaderRecord record = (FileHeaderRecord) this.get(i);
			record.readPageInfo(reader);
		}
	}

	@Override
	protected final Visitor2 createItem(DataReader reader) {
		return new FileHeaderRecord(reader);
	}
}
