/*
 * Reads typed entries from the settings list by fixed position. Entry 1 selects the first series,
 * entries 1 and 0 together locate the second, entry 12 gives the extent, and entry 5 gives the
 * enabled flag. A missing entry or an entry of the wrong type fails at the cast or at unboxing.
 */
package app.layout2;

class RowAccessor extends Parent implements LayoutPair {
	private int getSecondValue() {
		return ((Integer) this.getSettings().get(0)).intValue();
	}

	private int getFirstValue() {
		return ((Integer) this.getSettings().get(1)).intValue();
	}

	@Override
	int getType() {
		return 0;
	}

	final int getExtent() {
		return ((Integer) this.getSettings().get(12)).intValue();
	}

	@Override
	public final ChartSeries2 first() {
		return this.getChart().getCell(this.getFirstValue());
	}

	final boolean isEnabled() {
		return ((Boolean) this.getSettings().get(5)).booleanValue();
	}

	@Override
	public final ChartSeries2 second() {
		// The lookup passes entry 1 and then entry 0, which is the reverse of their order in the
		// settings list.
		return this.getChart().findCell(this.getFirstValue(), this.getSecondValue());
	}
}
