/*
 * Reads and writes a record body of two ints, a shape count and the last shape id, in that order.
 * The record id goes into the instance field of the header through setFirstId.
 */
package app.layout2;

import app.core.DataReader;
import app.core.StringBuilders;

class DrawingGroupRecord2 extends Action {

	private int shapeCount;
	private int spidLast;

	DrawingGroupRecord2() {
		// Passes the fixed record type 61448 and 0 to the base record.
		super(61448, 0);

	}

	@Override
	protected final void readBody(DataReader input) {

		// The read order has to match writeBody: shape count first, then the last shape id.
		this.shapeCount = input.readInt();
		this.spidLast = input.readInt();
	}

	@Override
	protected final void writeBody(SpanWriter output) {
		output.writeInt(this.shapeCount);
		output.writeInt(this.spidLast);

	}

	final void setSpidLast(int spidLast) {
		this.spidLast = spidLast;
	}

	final void setShapeCount(int shapeCount) {
		this.shapeCount = shapeCount;
	}

	/** The drawing id, kept in the instance field of the record header. */
	final void setFirstId(int firstId) {
		this.getParams().setInstance(firstId);
	}

	final int getSpidLast() {
		return spidLast;
	}

	final int getShapeCount() {
		return shapeCount;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		StringBuilders.appendFormatted(builder, "{0}\n", super.toString());
		// The last shape id is printed in hexadecimal, after the text of the base record.
		StringBuilders.appendFormatted(builder,
				"ShapeCount:{0}, SpidLast:{1:X}\n", this.shapeCount,
				this.spidLast);
		return builder.toString();
	}

}
