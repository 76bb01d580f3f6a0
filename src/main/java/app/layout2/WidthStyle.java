package app.layout2;

/**
 * The CSS width of an imported element given as a percentage (for example style:rel-width or a
 * "50%" svg:width): {@link LengthParser#applyWidth} keeps the number without its percent sign
 * here, while absolute widths go to the element's properties in points.
 */
final class WidthStyle {

	/** The width in percent of the containing block; NaN while no percentage was given. */
	private double width = Double.NaN;

	final void setWidth(double width) {
		this.width = width;
	}

	final double getWidth() {
		return this.width;
	}

	/** True once a percentage width was set. */
	final boolean hasWidth() {
		return !Double.isNaN(this.width);
	}
}
