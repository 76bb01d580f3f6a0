/*
 * Static helpers over Android's Color: three constant colours, and accessors that read the alpha,
 * red, green or blue channel of a packed ARGB int. copyColor rebuilds a colour from its four
 * channels, and isTransparentBlack tests for an all-zero value.
 */
package app.core;

import android.graphics.Color;

public final class ColorDefaults {
	public static final int TRANSPARENT = Color.argb(0, 0, 0, 0);
	public static final int WHITE = Color.argb(255, 255, 255, 255);
	public static final int BLACK = Color.argb(255, 0, 0, 0);

	public static int red(int colorValue) {
		return Color.red(colorValue);
	}

	public static int copyColor(int colorValue) {
		return Color.argb(Color.alpha(colorValue), Color.red(colorValue), Color.green(colorValue),
				Color.blue(colorValue));
	}

	public static boolean isTransparentBlack(int colorValue) {
		return colorValue == 0;
	}

	public static int alpha(int colorValue) {
		return Color.alpha(colorValue);
	}

	public static int blue(int colorValue) {
		return Color.blue(colorValue);
	}

	public static int green(int colorValue) {
		return Color.green(colorValue);
	}
}
