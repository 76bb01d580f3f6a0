package app.font.cff;

import app.core.Color2;

/**
 * The colour that the shapes painted after it are filled with.
 */
public class ShapeColor {
	private final Color2 color;

	public ShapeColor(Color2 color) {
		this.color = color;
	}

	public Color2 getColor() {
		return this.color;
	}
}
