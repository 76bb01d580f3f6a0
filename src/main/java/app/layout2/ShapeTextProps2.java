/*
 * Reads settings slots 0 and 1 to locate chart cells and slot 32 for flags. The type code is 5.
 */
package app.layout2;

class ShapeTextProps2 extends Parent implements LayoutPair {
	private int getOperand1() {
		return (Integer)this.getSettings().get(1);
	}
	private int getOperand0() {
		return (Integer)this.getSettings().get(0);
	}

	@Override
	final int getType() {
		return 5;
	}

	@Override
	public final ChartSeries2 first() {
		return this.getChart().getCell(this.getOperand1());
	}

	@Override
	public final ChartSeries2 second() {
		return this.getChart().findCell(this.getOperand1(), this.getOperand0());
	}

	final int getFlags() {
		// A missing slot 32 fails on unboxing with NullPointerException.
		return (Integer)this.getSettings().get(32);
	}
}
