/*
 * Writes a part header's entry rows to the inherited output as binary records, with each row's
 * values wrapped by ValueWrapperFactory after that row's record.
 */
package app.layout;

import java.util.ArrayList;

class ListWriter extends BaseWriter {
	private AbstractPart owner;

	ListWriter(AbstractPart owner) {
		this.owner = owner;
	}

	/** Writes the cache records: BrtBeginPivotCacheRecords (193), a BrtPCRRecord (34) per record with its values, the end record (194). */
	void write() {
		// Nothing is written when the workbook settings skip cache records, when the header is
		// null, or when entries are null or empty.
		if(owner.host.workbook.getSettings().skipPivotCacheRecords) return;
		PartHeader header = owner.header;
		if (header == null) {
			return;
		}
		ArrayList<Object[]> data = header.entries;

		if (data != null && data.size() != 0) {
			BaseRecord.writeValue(193, data.size(), 4, output);
			for (int i = 0; i < data.size(); ++i) {
				new BaseRecord(34).write(output);
				Object[] record = data.get(i);
				for (int k = 0; k < record.length; ++k) {
					ValueWrapperFactory.wrap(record[k]).write(output);
				}
			}
			BaseRecord.writeEmpty(194, output);
		}
	}
}
