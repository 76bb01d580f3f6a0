package app.layout2;

import app.core.StrokeStyle;

/**
 * A preset dash of a line (a:prstDash), the depth 1 kind of dash; PointPath is the custom one.
 * The value is the preset code of EnumConverter: 0 solid, 1 sysDash, 2 sysDot, 3 sysDashDot,
 * 4 sysDashDotDot, 5 dot, 6 dash, 7 lgDash, 8 dashDot, 9 lgDashDot, 10 lgDashDotDot.
 */
final class ColorProperty extends NodeTemplate
{
    /** Dash and gap lengths of the presets 5 to 10, in multiples of the line width. */
    private static final float[][] WIDE_PATTERNS = {
        { 1, 3 }, { 4, 3 }, { 8, 3 }, { 4, 3, 1, 3 }, { 8, 3, 1, 3 }, { 8, 3, 1, 3, 1, 3 }
    };

    private int value;

    /**
     * The system presets 0 to 4 are the stroke's own dash styles; the others are set as a custom
     * pattern.
     */
    @Override
    final void apply(StrokeStyle style)
    {
        if (value >= 0 && value <= 4)
        {
            style.setDashStyle(value);
            return;
        }
        if (value >= 5 && value <= 10)
        {
            style.setDashStyle(5);
            style.setActiveDashes(WIDE_PATTERNS[value - 5].clone());
        }
    }

    @Override
    final int depth()
    {
        return 1;
    }

    @Override
    final NodeTemplate parent()
    {
        ColorProperty copy = new ColorProperty();
        copy.value = value;
        return copy;
    }

    final int getValue()
    {
        return value;
    }

    final void setValue(int value)
    {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj)
    {
        return obj instanceof ColorProperty && ((ColorProperty) obj).value == value;
    }

    @Override
    public final int hashCode()
    {
        return value;
    }
}
