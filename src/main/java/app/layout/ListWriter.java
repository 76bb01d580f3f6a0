package app.layout;

import java.util.ArrayList;

class ListWriter extends BaseWriter {
	private AbstractPart owner;

	ListWriter(AbstractPart owner) {
		this.owner = owner;
	}

	@Override
	void write() {
		// Nothing is written when the options setting is enabled or there is no header.
		if(owner.host.document.getSettings().options.isEnabled()) return;
		ListHolder header = owner.header;
		if (header == null) {
			return;
		}
		ArrayList<Object[]> data = header.items;

		// Null or empty items write nothing, not even the start and end markers.
		if (data != null && data.size() != 0) {
			BaseRecord.writeValue(193, data.size(), 4, output);
			for (int i = 0; i < data.size(); ++i) {
				// Each row is preceded by a ColorDefaults(34) marker, then each of its values is
				// written wrapped.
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
