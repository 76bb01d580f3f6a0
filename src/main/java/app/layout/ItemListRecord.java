/*
 * Writes the page-break list as a record of type 26: a 2-byte count, then one 6-byte entry
 * (position, start, end) per break, in PageBreakComparator order.
 */
package app.layout;

import app.text.codec.ByteEncoder;
import java.util.TreeMap;

class ItemListRecord extends BiffRecord {

	ItemListRecord() {
		setType(26);
	}

	void writeEntries(EntryList2 sheets) {
		int count = sheets.getCount();
		// Two bytes for the count plus 6 per break, so three breaks give 20 bytes.
		setLength((short) (2 + 6 * (count)));

		data = new byte[getLength()];
		System.arraycopy(ByteEncoder.toBytes(count), 0, data, 0, 2);

		/* Sort the entries before writing them */
		TreeMap sheetTree = new TreeMap<>(new PageBreakComparator());

		// The TreeMap keeps one entry per break that the comparator ranks as distinct.
		for (int i = 0; i < count; i++) {
			PageBreak book = sheets.get(i);
			sheetTree.put(book, book);
		}

		int iCtr = 0;
		for (PageBreak book : (Iterable<PageBreak>) sheetTree.values()) {
			byte[] bytResult = ByteEncoder.toBytes(book.getPosition());
			// Entry i starts at offset 2 + 6*i, so the second entry's fields sit at 8, 10 and 12.
			System.arraycopy(bytResult, 0, data, iCtr * 6 + 2, 2);
			bytResult = ByteEncoder.toBytes(book.getStart());
			System.arraycopy(bytResult, 0, data, iCtr * 6 + 4, 2);
			bytResult = ByteEncoder.toBytes(book.getEnd());
			System.arraycopy(bytResult, 0, data, iCtr * 6 + 6, 2);
			iCtr++;
		}
	}
}
