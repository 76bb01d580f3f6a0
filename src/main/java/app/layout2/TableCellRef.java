/*
 * Reads a start row, start column and flag code from integer settings 0, 1 and 33, and uses them
 * to look up chart cells and classify the entry.
 */
package app.layout2;

final class TableCellRef extends Parent implements LayoutPair {
	private int getStartColumn() {
		// Unboxing means a missing or null setting throws NullPointerException.
		return (Integer) this.getSettings().get(1);
	}

	private int getStartRow() {
		return (Integer) this.getSettings().get(0);
	}

	private int getFlags() {
		return (Integer) this.getSettings().get(33);
	}

	@Override
	final int getType() {
		return 6;
	}

	/** The series of the plot, hidden ones included (same as getSeriesCollection). */
	final Resolver getItems() {
		return this.getSeriesCollection();
	}

	final boolean isWrapped() {
		int flags = this.getFlags();
		// Flag 2 is both wrapped and non-spanning; flag 5 is wrapped and spanning.
		return flags == 1 || flags == 2 || flags == 5;
	}

	@Override
	public final ChartSeries2 first() {
		return this.getChart().getCell(this.getStartColumn());
	}

	@Override
	public final ChartSeries2 second() {
		return this.getChart().findCell(this.getStartColumn(), this.getStartRow());
	}

	final boolean isSpanning() {
		int flags = this.getFlags();
		return flags != 2 && flags != 3;
	}
}
