/*
 * Holds a color, size and shape. isSameStyle compares the size and the four color channels, but
 * not the shape.
 */
package app.layout;

import app.core.Color2;

class ValueItem implements StopStyle {
	private Color2 color;
	private float size;
	private ColorSpec shape;

	@Override
	public void setColor(Color2 color) {
		this.color = color;
	}

	@Override
	public Color2 getColor() {
		return color;
	}

	@Override
	public ColorSpec getShape() {
		return shape;
	}

	public void setSize(float size) {
		this.size = size;
	}

	boolean isSameStyle(ValueItem ms) {
		if (this.getSize() != ms.getSize()) {
			return false;
		}

		// Compares channel values, so two distinct but equal colors match; both colors must be
		// non-null.
		return this.getColor().getRed() == ms.getColor().getRed()
				&& this.getColor().getGreen() == ms.getColor().getGreen()
				&& this.getColor().getBlue() == ms.getColor().getBlue()
				&& this.getColor().getAlpha() == ms.getColor().getAlpha();
	}

	@Override
	public float getSize() {
		return size;
	}

	@Override
	public void setShape(ColorSpec shape) {
		this.shape = shape;
	}
}
