/*
 * Reads a drawing object's settings by fixed slot. Slots 0 and 1 give the column and row indexes
 * that locate chart cells, and other slots give flags and a ShapeOptions3.
 */
package app.layout2;

class DrawingObject extends Parent implements LayoutPair {
	private int getRowIndex() {
		// The cast unboxes the value, so a null slot throws NullPointerException and a non-Integer
		// slot throws ClassCastException.
		return (Integer)getSettings().get(1);
	}

	private int getColumnIndex() {
		return (Integer)getSettings().get(0);
	}

	@Override
	int getType() {
		return 2;
	}

	final boolean isFilled() {
		return (Boolean)getSettings().get(25);
	}

	@Override
	public final ChartSeries2 first() {
		// first looks up by row alone, while second uses both row and column.
		return getChart().getCell(getRowIndex());
	}

	final ShapeOptions3 getPageWriter() {
		return (ShapeOptions3)getSettings().get(26);
	}

	@Override
	public final ChartSeries2 second() {
		return getChart().findCell(getRowIndex(), getColumnIndex());
	}

	final boolean isHidden() {
		return (Boolean)getSettings().get(24);
	}

	final boolean isLocked() {
		return (Boolean)getSettings().get(7);
	}

	final boolean isVisible2() {
		return (Boolean)getSettings().get(5);
	}
}
