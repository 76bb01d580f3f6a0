/*
 * Base for image records whose type holds an image format as an offset from 61464 and whose
 * instance value decides whether one or two 16-byte extents are read and written. setFormat sets
 * both values, and readExtents and writeExtents test the same low bit of the instance, so a record
 * reads back as many extents as it wrote.
 */
package app.layout2;

import app.core.ByteArrayKey;
import app.core.DataReader;

abstract class DrawingShape extends Action {

	private ByteArrayKey extent = ByteArrayKey.EMPTY;
	private ByteArrayKey secondaryExtent = ByteArrayKey.EMPTY;

	protected DrawingShape() {
	}

	protected DrawingShape(ByteArrayKey extent) {
		this.extent = extent;
	}

	private static ByteArrayKey readExtent(DataReader reader) {
		return new ByteArrayKey(reader.readBytes(16));
	}

	/**
	 * Maps a format to its instance value, and any unlisted format throws. Every listed value is
	 * even, so after setFormat the low bit is clear and only the first extent is written.
	 */
	private static int dimensionForFormat(int format) {
		switch (format) {
		case 2:
			return 980;
		case 3:
			return 534;
		case 4:
			return 1346;
		case 5:
			return 1130;
		case 6:
			return 1760;
		case 7:
			return 1960;
		default:
			throw new IllegalStateException("Unknown image format.");
		}
	}

	abstract byte[] getData();

	final int getShapeId() {
		// Inverse of setFormat's type: for example, type 61467 gives 3.
		return getParams().getType() - 61464;
	}

	abstract int getShapeType();

	protected final void readExtents(DataReader reader) {
		this.extent = readExtent(reader);
		// The low bit of the instance says whether a second 16-byte extent follows the first.
		if ((getParams().getInstance() & 1) != 0) {
			this.secondaryExtent = readExtent(reader);
		}
	}

	final void setFormat(int format) {
		this.getParams().setType(61464 + format);
		this.getParams().setInstance(dimensionForFormat(format));
	}

	protected final void writeExtents(SpanWriter writer) {
		writer.writeBytes(this.extent.getBytes());
		if ((getParams().getInstance() & 1) != 0) {
			writer.writeBytes(this.secondaryExtent.getBytes());
		}
	}

	final ByteArrayKey getExtent() {
		return this.extent;
	}

	/** Writes this image record, header included, and returns the number of bytes written. */
	final int writeImage(SpanWriter writer) {
		// Takes the position before and after apply, so the count covers everything apply writes.
		long start = writer.getState().getPosition();
		apply(writer);
		return (int) (writer.getState().getPosition() - start);
	}
}
