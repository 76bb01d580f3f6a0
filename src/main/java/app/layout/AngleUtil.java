/*
 * Converts an angle from degrees to radians by multiplying it by pi/180.
 */
package app.layout;

final class AngleUtil {
    static double toRadians(double degrees) {
        return degrees * 0.017453292519943295;
    }
}
