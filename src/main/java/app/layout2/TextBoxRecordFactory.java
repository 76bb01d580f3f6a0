/*
 * Sparse array of TextBoxRecord items, size hint 22, each read from a DataReader.
 */
package app.layout2;

import app.core.DataReader;

final class TextBoxRecordFactory extends TypedSparseArray<TextBoxRecord> {

	TextBoxRecordFactory() {
		super(22);
	}

	@Override
	protected final Visitor2 createItem(DataReader reader) {
		return new TextBoxRecord(reader);
	}
}
