/*
 * Holds an x and a y FormulaValue, built from numbers or strings, with 0 for both by default. copy
 * clones the pair and then copies both values.
 */
package app.layout2;

final class PointPair implements Cloneable {
	private FormulaValue xCoord;
	private FormulaValue yCoord;

	PointPair() {
		this.xCoord = new FormulaValue( 0.0);
		this.yCoord = new FormulaValue( 0.0);
	}

	PointPair(double x, double y) {
		this.xCoord = new FormulaValue( x);
		this.yCoord = new FormulaValue( y);
	}

	PointPair(String x, String y) {
		this.xCoord = new FormulaValue( x);
		this.yCoord = new FormulaValue( y);
	}

	private Object cloneObject() {
		try {

			return this.clone();
		} catch (CloneNotSupportedException e) {

			throw new IllegalStateException(e);

		}
	}

	final FormulaValue getY() {
		return yCoord;
	}

	final FormulaValue getX() {
		return xCoord;
	}

	final PointPair copy() {
		PointPair pair = (PointPair) this.cloneObject();
		// clone only copies the references, so both values are copied here to keep the copy
		// independent of the original.
		pair.xCoord = this.xCoord.copy();
		pair.yCoord = this.yCoord.copy();
		return pair;

	}
}
