package app.layout;

import app.core.Color2;

/**
 * The colour scale of a conditional-format rule (CF12 / BrtBeginColorScale): two or three value
 * points (minimum, optional midpoint, maximum) and the colour at each. A cell's colour is
 * interpolated between the colours of the points around its value (GradientRenderer).
 */
class ColorScale {

    /** The rule the scale belongs to. */
    final ParentEntry parent;

    /** The value points: how the minimum, midpoint and maximum are found. */
    ObjectItem minValue;
    ObjectItem midValue;
    ObjectItem maxValue;

    /** The colours at the points; midColor is set only for a three-colour scale. */
    ColorSpec minColor;
    ColorSpec midColor;
    ColorSpec maxColor;

    ColorScale(ParentEntry parent) {
        this.parent = parent;
    }

    ObjectItem getMinValue() {
        return this.minValue;
    }

    ObjectItem getMidValue() {
        return this.midValue;
    }

    ObjectItem getMaxValue() {
        return this.maxValue;
    }

    /** Whether the scale has a midpoint (three colours). */
    boolean hasMidpoint() {
        return this.midValue != null;
    }

    void setMinColor(ColorSpec color) {
        this.minColor = color;
    }

    void setMidColor(ColorSpec color) {
        this.midColor = color;
    }

    void setMaxColor(ColorSpec color) {
        this.maxColor = color;
    }

    Color2 getMinColor() {
        return this.resolve(this.minColor);
    }

    Color2 getMidColor() {
        return this.resolve(this.midColor);
    }

    Color2 getMaxColor() {
        return this.resolve(this.maxColor);
    }

    /** The colour a spec stands for in the rule's workbook; transparent when there is none. */
    private Color2 resolve(ColorSpec spec) {
        if (spec == null) {
            return Color2.TRANSPARENT;
        }
        return spec.resolveDefault(this.parent.getContext());
    }
}
