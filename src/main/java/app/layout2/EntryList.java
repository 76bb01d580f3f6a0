/*
 * Holds section entries keyed by character position in a sparse array of 12-byte items. The
 * reading constructor parses keys and headers from idTable, and createItem loads each header's
 * payload from table; adjacent duplicate keys are then collapsed. For writing, entries are added
 * with addEntry, applyLayout writes the payloads and records their positions, and writeTable emits
 * the array.
 */
package app.layout2;

import app.core.DataReader;
import app.core.PrimitiveWriter;

final class EntryList extends TypedSparseArray<ChunkHeader> {

	// Magic offset indicators
	private static final long OFFSET_MAX = 0xFFFFFFFFL;

	private DataReader table;

	EntryList() {
		super(12);
	}

	/**
	 * table is assigned before writeTo because createItem reads payloads from it while the entries
	 * are parsed.
	 */
	EntryList(FileInformationBlock fib, DataReader table, DataReader idTable) {
		this();
		this.table = table;
		writeTo(idTable, fib.wordSpecialInfo.sectionTable);
		removeDuplicates();
	}

	private void removeDuplicates() {
		// Of adjacent entries with the same id, only the last is kept
		int index = 0;
		while (index < keyCount() - 1) {
			int id = keyAt(index);
			int next = index + 1;
			// The index is not advanced after a removal, so a run of three equal keys shrinks to
			// one.
			if (id == keyAt(next)) {
				removeAt(index);
				continue;
			}
			index = next;
		}
	}

	/**
	 * Adds the entry of a section that starts at character position cp.
	 */
	final void addEntry(int cp, ChunkHeader entry) {
		attach(cp, entry);
	}

	/**
	 * Writes the section table and returns its length.
	 */
	final int writeTable(PrimitiveWriter writer) {
		return writePlcf(writer);
	}

	private int keyCount() {
		return getFixedCount();
	}

	private ChunkHeader valueAt(int index) {
		return get(index);
	}

	/**
	 * For each entry with a non-empty payload, size receives the stream position just before its
	 * payload is written. Empty payloads get -1 and write nothing.
	 */
	final void applyLayout(PrimitiveWriter writer) {
		ChunkHeader item;
		for (int index = 0; index < size(); ++index) {
			item = valueAt(index);
			item.offset = -1;
			if (item.payload.getBytes().length > 0) {
				item.size = (int)writer.getStream().position();
				item.payload.writeTo(writer);

			} else {
				item.size = -1;
			}
		}
	}

	@Override
	protected final Visitor2 createItem(DataReader data) {
		ChunkHeader i = new ChunkHeader(data);
		if ((i.size & 0xFFFFFFFFL) != OFFSET_MAX) {
			long pos = table.getStream().position();
			if ((i.size & 0xFFFFFFFFL) < table.getStream().length()) {
				table.getStream().seek(i.size & 0xFFFFFFFFL, 0);
				i.payload = EncodedSettings.read(table);
			}
			table.getStream().setPosition(pos);
		}
		return i;
	}
}
