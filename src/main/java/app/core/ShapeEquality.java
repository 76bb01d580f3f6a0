package app.core;

import java.util.Arrays;

/**
 * Compares two gradient or image paints for reuse of one written pattern.
 */
final class ShapeEquality {

    private ShapeEquality() {
    }

    /** True when both paints have the same kind, transform, spread, coordinates, domain and stops. */
    static boolean areEqual(SkinnedShape a, SkinnedShape b) {
        if (a == b)
            return true;
        if (a == null || b == null || a.getClass() != b.getClass() || a.getValue() != b.getValue())
            return false;
        if (!FloatMatrix.exactEquals(a.getTransform(), b.getTransform()) || a.getSpreadMethod() != b.getSpreadMethod())
            return false;
        if (!Arrays.equals(a.getCoords(), b.getCoords()) || !Arrays.equals(a.getDomain(), b.getDomain()))
            return false;
        GradientStop[] sa = a.getStops();
        GradientStop[] sb = b.getStops();
        if (sa == null || sb == null)
            return sa == sb;
        if (sa.length != sb.length)
            return false;
        for (int i = 0; i < sa.length; i++) {
            if (sa[i].getOffset() != sb[i].getOffset() || !Color2.sameColor(sa[i].getColor(), sb[i].getColor()))
                return false;
        }
        return true;
    }
}
