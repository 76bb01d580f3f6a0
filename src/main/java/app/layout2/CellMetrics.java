package app.layout2;

/**
 * Typed read-only view over the chart properties (style:chart-properties) of an ODF chart axis or
 * series; the ids are those ChartPropertiesReader stores the attributes under. Each getter casts
 * and unboxes, so a slot holding another type throws ClassCastException and an empty slot throws
 * NullPointerException.
 */
final class CellMetrics extends IndexedValueSource {
    private final PropertyMap3 properties;

    public CellMetrics(PropertyMap3 source) {
        super(source);
        this.properties = source;
    }

    /** Whether the style itself sets chart:axis-label-position (slot 3). */
    final boolean hasAxisLabels() {
        return this.properties.getValue(3) != null;
    }

    /** Drops the style's own chart:axis-label-position, so the default position applies. */
    final void clearAxisLabels() {
        this.properties.setValue(3, null);
    }

    /** chart:gap-width. */
    final int getGapWidth() {
        return (Integer) this.getValue(21);
    }

    /** chart:visible. */
    final boolean isVisible() {
        return (Boolean) this.getValue(65);
    }

    /** chart:tick-marks-minor-outer. */
    final boolean isMinorOutside() {
        return (Boolean) this.getValue(61);
    }

    /** chart:tick-marks-minor-inner. */
    final boolean isMinorInside() {
        return (Boolean) this.getValue(60);
    }

    /** chart:tick-marks-major-outer. */
    final boolean isMajorOutside() {
        return (Boolean) this.getValue(59);
    }

    /** chart:tick-marks-major-inner. */
    final boolean isMajorInside() {
        return (Boolean) this.getValue(58);
    }

    /** chart:reverse-direction. */
    final boolean isReversed() {
        return (Boolean) this.getValue(43);
    }

    /** chart:minimum. */
    final double getMinimum() {
        // Margins and scale are read as Double, not as scaled integers.
        return (Double) this.getValue(37);
    }

    /** chart:maximum. */
    final double getMaximum() {
        return (Double) this.getValue(35);
    }

    /** chart:interval-minor-divisor. */
    final int getUnitDivisor() {
        return (Integer) this.getValue(27);
    }

    /** chart:interval-major. */
    final double getLength() {
        return (Double) this.getValue(26);
    }

    /** chart:display-label. */
    final boolean isLabelShown() {
        return (Boolean) this.getValue(11);
    }

    /**
     * chart:axis-position: where the axis crosses the other one; start and end are read as
     * -Double.MAX_VALUE and Double.MAX_VALUE.
     */
    final double getCrossValue() {
        return (Double) this.getValue(4);
    }

    /** chart:axis-label-position. */
    final int getLabelPosition() {
        return (Integer) this.getValue(3);
    }

    /** chart:overlap. */
    final int getOverlap() {
        return (Integer) this.getValue(39);
    }

    /** chart:logarithmic. */
    final boolean isLogScale() {
        return (Boolean) this.getValue(34);
    }
}
