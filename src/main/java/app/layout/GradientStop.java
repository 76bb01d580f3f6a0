package app.layout;

import app.core.Color2;

/**
 * One stop of a gradient fill: its colour and its position along the gradient in percent, 0
 * (start) to 100 (end). StyleBuilder sorts the stops of a fill by position, drops stops at the same position
 * and turns the rest into GradientStops' colour and position arrays.
 */
class GradientStop {
	private Color2 color;
	private final float position;

	GradientStop(Color2 color, float position) {
		this.color = color;
		this.position = position;
	}

	Color2 getColor() {
		return this.color;
	}

	/** The position along the gradient in percent, 0 to 100 (StyleBuilder divides it by 100). */
	float getPosition() {
		return this.position;
	}

	/** The colour as the file gave it (theme or palette colour with its transforms); null when read as plain RGB. */
	private ColorSpec attributes;

	/** Replaces the colour (a grayscale conversion, a placeholder colour resolved). */
	void setColor(Color2 color) {
		this.color = color;
	}

	ColorSpec getAttributes() {
		return this.attributes;
	}

	void setAttributes(ColorSpec attributes) {
		this.attributes = attributes;
	}
}
