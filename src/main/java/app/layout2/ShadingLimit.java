package app.layout2;

/**
 * Keeps a limit converted for its type, plus a separate value and done and flagged states.
 */
final class ShadingLimit implements ValueControl {
    private float value;
    private float limit = Float.POSITIVE_INFINITY;
    private boolean useDefault;
    private boolean done;
    private boolean flagged;
    private int type;
    private LayoutItem2 owner;

    public ShadingLimit(int type, LayoutItem2 currentRow) {
        this.useDefault = true;
        this.type = type;
        this.owner = currentRow;
    }

    /**
     * Infinite values are stored as given; finite ones are converted by this constraint type.
     */
    private void updateLimit(float newValue) {
        if (Float.isInfinite(newValue)) {
            this.limit = newValue;
        } else {
            this.limit = convert(this.type, newValue);
        }
    }

    /**
     * A diagram constraint value in layout units (points). Lengths are given in millimetres;
     * the font sizes (primFontSz 22, secFontSz 27) are points already, and the ratios
     * (hArH 17, pyraAcctRatio 23, wArH 62) and the none type (0) have no unit. The type ids are
     * those of FormatUtil's constraint type table.
     */
    static float convert(int type, float value) {
        switch (type) {
            case 0:
            case 17:
            case 22:
            case 23:
            case 27:
            case 62:
                return value;
            default:
                return (float) (value * 72.0 / 25.4);
        }
    }

    @Override
    public final boolean isEnabled() {
        return this.done;
    }

    @Override
    public final LayoutItem2 getSelection() {
        return this.owner;
    }

    @Override
    public final void reset() {
        // Until refresh is called, the limit resets to positive infinity; after that, to the
        // converted form of 0.
        updateLimit(this.useDefault ? Float.POSITIVE_INFINITY : 0.0f);
        this.done = false;
        this.flagged = false;
        this.value = Float.POSITIVE_INFINITY;
    }

    @Override
    public final float getScale() {
        return this.value;
    }

    @Override
    public final int getType() {
        return this.type;
    }

    @Override
    public final void setScale(float scale) {
        updateLimit(scale);
    }

    @Override
    public final void refresh() {
        this.useDefault = false;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // The argument is ignored; any call marks this done until the next reset.
        this.done = true;
    }

    @Override
    public final float getValue() {
        return this.limit;
    }

    @Override
    public final void setValue(float value) {
        updateLimit(value);
    }

    @Override
    public final void setLocked(boolean locked) {
        this.flagged = locked;
    }

    @Override
    public final float getStep() {
        // getValue, getStep and getMaximum all return the same stored limit.
        return this.limit;
    }

    @Override
    public final float getMaximum() {
        return this.limit;
    }

    public final void setValue3(float value) {
        this.value = value;
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    public final float getLimitValue() {
        return this.limit;
    }
}
