/*
 * Writes a fixed record of two little-endian ints, 1281 then 0.
 */
package app.layout2;

import app.core.PrimitiveWriter;

final class ColumnSpecWriter extends PresentationObjectReader {
	@Override
	final void writeTo(PrimitiveWriter writer) {
		writer.writeLittleEndianInt(1281);
		writer.writeLittleEndianInt(0);
	}
}
