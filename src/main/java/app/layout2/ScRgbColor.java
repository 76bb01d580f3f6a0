/*
 * Colour given as red, green and blue fractions, turned into 8-bit components by scaling by 255
 * and rounding. Equality and hashing add these three doubles to the base Color3 checks, and copies
 * carry the base colour transforms as well.
 */
package app.layout2;

import app.core.NumberFormatter;

final class ScRgbColor extends Color3 {
	private double red;

	private double green;

	private double blue;

	@Override
	public final boolean equals(Object obj) {
		if(!super.equals(obj))
			return false;

		ScRgbColor other = (ScRgbColor)obj;
		return app.core.MathUtil.areEqual(other.red, this.red) && app.core.MathUtil.areEqual(other.green, this.green) && app.core.MathUtil.areEqual(other.blue, this.blue);
	}

	@Override
	protected final app.core.Color2 computeColor(ColumnSource context) {
		// For example, a fraction of 0.2 gives 51; results are not clamped here before building
		// Color2.
		int r = app.core.MathUtil.round(this.red*255.0);
		int g = app.core.MathUtil.round(this.green*255.0);
		int b = app.core.MathUtil.round(this.blue*255.0);
		return new app.core.Color2(r, g, b);
	}

	@Override
	public final int hashCode() {
		return super.hashCode()^app.core.NumberFormatter.hash(this.red)^app.core.NumberFormatter.hash(this.green)^app.core.NumberFormatter.hash(this.blue);
	}

	@Override
	public final int getKind() {
		return 2;
	}

	@Override
	public final Color3 copyColor() {
		ScRgbColor result = new ScRgbColor();
		result.red = this.red;
		result.green = this.green;
		result.blue = this.blue;
		// Copying the base transforms as well makes the copy render the same colour.
		this.copyTransformsTo(result);
		return result;
	}

	final void setBlue(double value) {
		this.blue = value;
	}

	final void setGreen(double value) {
		this.green = value;
	}

	final void setRed(double value) {
		this.red = value;
	}

	final double getBlue() {
		return this.blue;
	}

	final double getGreen() {
		return this.green;
	}

	final double getRed() {
		return this.red;
	}
}
