package app.font.cff;

import app.layout.Size;

/**
 * A form with its own size; drawing it scales that size to the target.
 */
public class Cell extends Container2 {
	private final Size size;

	public Cell(String name, Size size) {
		super(name);
		this.size = size;
	}

	public Size getSize() {
		return this.size;
	}
}
