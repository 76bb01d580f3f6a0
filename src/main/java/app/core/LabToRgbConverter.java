/*
 * Converts a colour given as byte-scaled Lab values into three RGB components from 0 to 255. It
 * goes through CIE XYZ with reference white X=95.047, Y=100, Z=108.883, then through a linear
 * matrix to RGB. Results outside 0–100 are clamped.
 */
package app.core;

public final class LabToRgbConverter extends ColorTransform {
	/**
	 * Cube root of 0.008856. It selects the linear branch when fx or fz are turned back into X and
	 * Z.
	 */
	private static final float EPSILON = (float) Math.pow(0.008856, 1 / 3d);

	/**
	 * Maps 0–100 to 0–255 and clamps anything outside that range, so 50 gives 127.5.
	 */
	private static float percentToByte(float a) {
		if (a < 0) {
			return 0;
		} else {
			if (a > 100) {
				return 255;
			} else {
				return a * (255.0f / 100);
			}
		}
	}

	@Override
	public final void transform(float l, float A, float B, float[] dst) {
		// Scales lightness from 0–255 to 0–100. A or B above 128 is treated as a signed byte, so
		// 200 becomes -56, while 128 itself stays 128.
		float L = (l * 100) / 255;
		if (A > +128) {
			A -= 256;
		}
		if (B > +128) {
			B -= 256;
		}
		float fy, fx, fz;
		float yr;
		// Dark values below L=8 use the linear segment instead of cubing.
		if (L < 8) {
			yr = L / 903.3f;
			fy = 7.787f * yr + 16f / 116f;
		} else {
			float t = (L + 16) / 116f;
			yr = t * (t * t);
			fy = (float) Math.pow(yr, 1 / 3d);
		}
		float y = yr * 100.0f;
		fx = A / 500f + fy;
		float x;
		if (fx <= EPSILON) {
			x = (fx - (16f / 116f)) * 95.047f / 7.787f;
		} else {
			x = fx * (95.047f * fx * fx);
		}
		fz = fy - B / 200f;
		float z;
		if (fz <= EPSILON) {
			z = (fz - (16f / 116f)) * 108.883f / 7.787f;
		} else {
			z = fz * (108.883f * fz * fz);
		}
		// Example: L=255 with A=B=0 gives x=95.047, y=100 and z=108.883; then r is about 100.0, so
		// dst[0] is 255.
		float r = +(3.240479f * x) + (-1.537150f * y) + (-0.498535f * z);
		float g = -(0.969256f * x) + (1.875992f * y) + (0.041556f * z);
		float b = +(0.055648f * x) + (-0.204043f * y) + (1.057311f * z);
		dst[0] = percentToByte(r);
		dst[1] = percentToByte(g);
		dst[2] = percentToByte(b);
	}
}
