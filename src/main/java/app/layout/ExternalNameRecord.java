/*
 * Serializes a Scenario into a record with id 502. The record starts with a 10-byte header holding
 * the input cell count and the locked and hidden flags, followed by the name, comment and user
 * strings. Each string reserves two bytes per character plus four, and a null comment or user
 * reserves only the four.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class ExternalNameRecord extends BaseRecord {
	ExternalNameRecord(Scenario eIndex) {
		sid = 502;
		int len = eIndex.name == null ? 0 : eIndex.name.length() * 2;
		len += 4;
		len += 10;
		len += eIndex.getComment() == null ? 0 : eIndex.getComment().length() * 2;
		len += 4;
		len += eIndex.getUser() == null ? 0 : eIndex.getUser().length() * 2;
		len += 4;
		data = new byte[len];
		System.arraycopy(ByteEncoder.toBytes(eIndex.getInputCells().size()), 0,
				data, 0, 2);
		data[2] = (byte) (eIndex.locked ? 1 : 0);
		data[6] = (byte) (eIndex.hidden ? 1 : 0);
		int next = 10;
		next = ByteWriter.writeText(data, next, eIndex.name);
		next = ByteWriter.writeOptionalString(data, next, eIndex.getComment());
		ByteWriter.writeOptionalString(data, next, eIndex.getUser());
	}
}
