/*
 * Holds a record's left, top and compressed fields; parse fills a new one through
 * RecordHeaderReader for the given version.
 */
package app.core;

final class RecordHeader {
	public short left;
	public short top;

	public boolean compressed;

	public static RecordHeader parse(DataReader2 data, byte version) {
		RecordHeader metafileHeader = new RecordHeader();
		RecordHeaderReader.read(data, version, metafileHeader);
		return metafileHeader;
	}
}
