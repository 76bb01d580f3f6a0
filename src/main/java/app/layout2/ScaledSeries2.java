/*
 * Resizes an Options group of path elements from a base size to a new size by editing their
 * transform matrices. update skips sizes that are nearly equal, makes sure the group has a matrix,
 * and chooses a strategy by mode. Modes 1 and 4 scale the first child across and shift the second
 * child, while every other mode scales the whole group in both directions and tracks the new
 * vertical size. Afterwards the new size becomes the base, so the next call scales relative to it.
 */
package app.layout2;

import app.core.Casts;
import app.core.FloatMatrix;
import app.core.MathUtil;
import app.core.Options;
import app.core.PathElement;

final class ScaledSeries2 {
    private Options series;

    private float baseSize;

    private float currentSize;

    private int mode;

    ScaledSeries2(final Options series, final float initial, final float current, final int mode) {
        this.series = series;
        baseSize = initial;
        currentSize = current;
        this.mode = mode;
    }

    private void offsetSecondPoint(final float adjusted) {
        if (series.size() < 2) {
            return;
        }
        PathElement pe = Casts.as(series.getChild(1), PathElement.class);
        if (pe == null) {
            return;
        }
        if (pe.getCurrent() == null) {
            pe.setCurrent(new FloatMatrix());
        }
        FloatMatrix matrix = pe.getCurrent();
        // The second child moves by half the width change: going from base 100 to 140 shifts it by
        // 20.
        float horizontal = (adjusted - baseSize) / 2;
        matrix.translate(horizontal, 0, 0);
    }

    private void scaleFirst(final float adjusted) {
        PathElement pe = Casts.as(series.getChild(0), PathElement.class);
        if (pe == null) {
            return;
        }
        if (pe.getCurrent() == null) {
            pe.setCurrent(new FloatMatrix());
        }
        FloatMatrix matrix = pe.getCurrent();
        // Scales only across: going from base 100 to 140 gives a factor of 1.4.
        float horizontal = adjusted / baseSize;
        matrix.scale(horizontal, 1, 0);
    }

    private void scaleSecondAndTrack(final float adjusted, final float vertical) {
        PathElement pe = Casts.as(series.getChild(0), PathElement.class);
        if (pe == null) {
            return;
        }

        float horizontal = adjusted / baseSize;
        // The vertical factor is relative to the last tracked vertical size, which is then
        // replaced.
        float verticalScale = vertical / currentSize;
        FloatMatrix targetMatrix = series.getCurrent();
        targetMatrix.scale(horizontal, verticalScale, 0);

        currentSize = vertical;

        if (pe.getState() != null) {
            // Dividing the child's state width by the horizontal factor offsets the group scale on
            // it: factor 2 turns width 4 into 2.
            pe.getState().setWidth(pe.getState().getWidth() / horizontal);
        }
    }

    final float getCurrentSize() {
        return currentSize;
    }

    final float getBaseSize() {
        return baseSize;
    }

    final Options getSeries() {
        return series;
    }

    final void update(final float adjusted, final float vertical) {
        boolean isEffectivelyEqual = MathUtil.nearlyEqual(baseSize, adjusted);
        if (isEffectivelyEqual) {
            return;
        }
        if (series.getCurrent() == null) {
            series.setCurrent(new FloatMatrix());
        }
        switch (mode) {
            case 1:
            case 4:
                scaleFirst(adjusted);
                offsetSecondPoint(adjusted);
                break;
            default:
                scaleSecondAndTrack(adjusted, vertical);
                break;
        }

        // This runs even when a helper returned early because a child was not a PathElement.
        baseSize = adjusted;
    }
}
