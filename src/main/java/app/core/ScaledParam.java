package app.core;

import app.layout2.LayoutRecord;

/**
 * A layout record that always returns a fixed value.
 *
 */
final class ScaledParam extends LayoutRecord {

    /** The fixed value.*/
    private float value;

    public ScaledParam(final int start, final float value, final short alignment) {

        super(start, alignment, (short) 0, (short) 0);
        this.value = value;
    }

    /**
     * Returns the stored value whatever the arguments are.
     */
    @Override
    public final float scale(final int parameters, final float factor) {

        return value;
    }
}
