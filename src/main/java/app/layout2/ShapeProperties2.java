package app.layout2;

/**
 * Typed getters over fixed property indices. Each one unboxes, so a null value throws
 * NullPointerException and a value of another type throws ClassCastException.
 */
final class ShapeProperties2 extends IndexedValueSource {
	/**
	 * The colour mode of the chart group: non-zero when each series takes its own colour (vary
	 * colors). No parsed ODF chart attribute sets it, so it stays 0.
	 */
	private int colorMode;

	final int getColorMode() {
		return this.colorMode;
	}

	public ShapeProperties2(PropertyMap3 properties) {
		super(properties);
	}

	final boolean isFilled() {
		return ((Boolean) this.getValue(57)).booleanValue();
	}

	final boolean isStroked() {
		return ((Boolean) this.getValue(51)).booleanValue();
	}

	final boolean isShadowed() {
		return ((Boolean) this.getValue(44)).booleanValue();
	}

	final boolean isHiddenFlag() {
		return ((Boolean) this.getValue(41)).booleanValue();
	}

	final int getZIndex() {
		return ((Integer) this.getValue(25)).intValue();
	}

	final boolean isLocked() {
		return ((Boolean) this.getValue(10)).booleanValue();
	}

	final boolean isBehindText() {
		return ((Boolean) this.getValue(64)).booleanValue();
	}
}
