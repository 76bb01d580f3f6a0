/*
 * Holds a width and height pair that starts at zero and changes only through its setters; reset
 * and apply leave both unchanged.
 */
package app.layout;

class Dimensions2 {
	private int width;
	private int height;

	Dimensions2() {
		width = 0;
		height = 0;
	}

	public void reset(int colCount) {
	}

	public void apply(int row) {
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
