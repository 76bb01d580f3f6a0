/*
 * A bitmap paint whose only setup is the color given to its constructor.
 */
package app.core;

public final class Zoom extends BitmapPaint {

	public Zoom(int color) {
		setColor(color);
	}

}
