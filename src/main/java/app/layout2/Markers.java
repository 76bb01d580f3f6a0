/*
 * Two constant byte sequences shared as markers by other code.
 */
package app.layout2;

final class Markers {
    public static final byte[] evaluationMarker = new byte[]{69, 86, 65, 76, 85, 65, 84, 73, 79, 78};
    public static final byte[] paidMarker = new byte[]{80, 65, 73, 68};
}
