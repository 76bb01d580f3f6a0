package app.core;

import java.util.Arrays;

/**
 * Compares two gradient fills for reuse of one written shading.
 */
final class BoxComparator {

    private BoxComparator() {
    }

    /**
     * True when both gradients have the same start and end colours, stops, spread method and
     * coordinates, and, when compareBounds is set, the same bounds.
     */
    static boolean areEqual(BoxElement a, BoxElement b, boolean compareBounds) {
        if (a == b)
            return true;
        if (a == null || b == null)
            return false;
        if (!Color2.sameColor(a.getStartColor(), b.getStartColor()) || !Color2.sameColor(a.getEndColor(), b.getEndColor()))
            return false;
        if (a.getSpreadMethod() != b.getSpreadMethod() || !Arrays.equals(a.getCoords(), b.getCoords()))
            return false;
        if (compareBounds && !Rectangle.areEqual(a.getBounds(), b.getBounds()))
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
