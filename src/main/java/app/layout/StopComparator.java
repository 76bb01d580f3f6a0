package app.layout;

import java.util.Comparator;

/**
 * Orders gradient stops by ascending position; stops at the same position compare equal, so a
 * stable sort keeps their order.
 */
class StopComparator implements Comparator<GradientStop> {

    @Override
    public int compare(GradientStop a, GradientStop b) {
        return Float.compare(a.getPosition(), b.getPosition());
    }
}
