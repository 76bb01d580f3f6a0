/*
 * Reads fixed settings slots: 0 and 1 locate cells in the chart, 2 gives the content cell, 34 a
 * colour map and 35 a flag. The type code is 13.
 */
package app.layout2;

class ShapeTextProps extends Parent implements ContentProvider2 {
	private int getOperand1() {
		// A missing slot 0, 1 or 35 fails on unboxing with NullPointerException.
		return (Integer)this.getSettings().get(1);
	}
	private int getOperand0() {
		return (Integer)this.getSettings().get(0);
	}
	private int getOperand2() {
		Object val = this.getSettings().get(2);
		if(val != null)
			return (Integer)val;
		// An absent slot 2 gives -1, and that -1 is passed to getCell.
		return -1;
	}

	@Override
	int getType() {
		return 13;
	}

	@Override
	public final ChartSeries2 getContent() {
		return this.getChart().getCell(this.getOperand2());
	}

	@Override
	public final ChartSeries2 first() {
		return this.getChart().getCell(this.getOperand1());
	}

	@Override
	public final ChartSeries2 second() {
		return this.getChart().findCell(this.getOperand1(), this.getOperand0());
	}

	final boolean isFlagSet() {
		return (Boolean)this.getSettings().get(35);
	}

	final IndexedMatrixMap getColor() {
		return (IndexedMatrixMap)this.getSettings().get(34);
	}
}
