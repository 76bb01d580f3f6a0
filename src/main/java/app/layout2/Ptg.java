/*
 * Holds a table of strings for a RecordCodec record. onEntry interns each decoded string and skips
 * the two-byte field after it. writeContent writes each string followed by a zero short, and
 * getCount and getHeaderSize give the codec the entry count and a header size of 2.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class Ptg extends RecordCodec {
	private StringTable2 categoryNames;

	Ptg() {
		categoryNames = new StringTable2();
	}

	@Override
	protected final void writeContent(final PrimitiveWriter writer) {
		for (int i = 0; i < categoryNames.size(); i++) {
			StringWriter.writeString(categoryNames.get(i), Integer.MAX_VALUE, writer, true, false);
			writer.writeLittleEndianShort((short)0);
		}
	}

	@Override
	protected final int getHeaderSize() {
		return 2;
	}

	@Override
	protected final int getCount() {
		return categoryNames.size();
	}

	@Override
	protected final void onEntry(final String value, final DataReader reader) {
		this.categoryNames.intern(value);
		reader.skipShort();
	}

	final StringTable2 getCategoryNames() {
		return categoryNames;
	}

	final void addLabelTo(final DataReader reader, final IntPair range) {
		readRange(reader, range.first, range.second);
	}
}
