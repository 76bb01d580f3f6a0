/*
 * Item of type 4 that reads its settings by fixed slots. Slots 1 and 0 locate chart cells, slot 5
 * holds the enabled flag and slot 26 holds a shadow.
 */
package app.layout2;

final class SpacingStyle extends Parent implements LayoutPair {
	private int getSpacingX() {
		return ((Integer) this.getSettings().get(1)).intValue();
	}

	private int getSpacingY() {
		return ((Integer) this.getSettings().get(0)).intValue();
	}

	@Override
	final int getType() {
		return 4;
	}

	final ShapeOptions3 getShadow() {
		return (ShapeOptions3) this.getSettings().get(26);
	}

	@Override
	public final ChartSeries2 first() {
		// Uses only the slot-1 value; second looks the cell up by both slot values.
		return this.getChart().getCell(this.getSpacingX());
	}

	final boolean isEnabled() {
		return ((Boolean) this.getSettings().get(5)).booleanValue();
	}

	@Override
	public final ChartSeries2 second() {
		return this.getChart().findCell(this.getSpacingX(), this.getSpacingY());
	}
}
