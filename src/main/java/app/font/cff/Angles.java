/*
 * Converts degrees to radians, so 180 gives pi.
 */
package app.font.cff;

/**
 * Angle conversions.
 */
public class Angles {

	public static double toRadians(double degrees) {
		return degrees * Math.PI / 180.0;
	}
}
