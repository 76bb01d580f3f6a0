/*
 * Reads a bitmap header in fixed order, keeping width, height, planes and bit count and consuming
 * the rest by its declared size.
 */
package app.layout2;

import app.core.DataReader;

final class BitmapHeader2 {
	int width;
	int height;
	int planes;
	int bitCount;

	BitmapHeader2(final DataReader dataReader) {
		final int headerSize = dataReader.readInt();
		width = dataReader.readInt();
		dataReader.readInt();
		height = dataReader.readInt();
		planes = dataReader.readInt();
		bitCount = dataReader.readInt();
		dataReader.readInt();
		dataReader.readInt();
		dataReader.readInt();
		TextCodec.readString(dataReader, headerSize - 32);
	}
}
