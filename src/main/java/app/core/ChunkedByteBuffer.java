/*
 * Stores bytes in one or more equal-length rows: reads return each byte unsigned, from 0 to 255,
 * and writes keep only the low eight bits.
 */
package app.core;

public final class ChunkedByteBuffer extends DataBuffer
{
	byte[] firstRow;
	byte[][] rows;

	public ChunkedByteBuffer(int size) {
		super(0, size);
		firstRow = new byte[size];
		rows = new byte[][] {
			firstRow
		};
	}

	public ChunkedByteBuffer(int stride, int columns) {
		super(0, stride, columns);
		rows = new byte[columns][];
		for (int i = 0; i < columns; i++)
			rows[i] = new byte[stride];
		firstRow = rows[0];
	}

	@Override
	public final void setElem(int i, int j, int v) {
		rows[i][j + data[i]] = (byte)v;
	}

	@Override
	public final int getElem(int i) {
		return firstRow[i + offset] & 255;
	}

	@Override
	public final int getElemOffset(int i, int j) {
		// Row i is shifted by its own entry data[i], and a stored byte of -1 reads back as 255.
		return rows[i][j + data[i]] & 255;
	}

	public final byte[] getFirstRow() {
		return firstRow;
	}
}
