package app.font.cff;

import android.graphics.Shader;

/**
 * A two-colour linear gradient shader given as a start point with its colour and an end point
 * with its colour; beyond the ends the end colours continue.
 */
class LinearGradient extends android.graphics.LinearGradient {

	LinearGradient(float x0, float y0, int color0, float x1, float y1, int color1) {
		super(x0, y0, x1, y1, color0, color1, Shader.TileMode.CLAMP);
	}
}
