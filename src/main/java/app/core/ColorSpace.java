/*
 * Abstract base whose static methods hand out one of five instances, each created once when the
 * class loads and shared by every caller. forColorSpace maps codes 0 to 3 and throws
 * IllegalStateException for any other value. Subclasses supply the name, description, component
 * count, operator and per-color value string.
 */
package app.core;

///<summary>
///Represents the color space of the bitmap data in memory.
///</summary>
abstract class ColorSpace
{
    private static ColorSpace chart = new ChartObject();
    private static ColorSpace deviceRgb = new DeviceRgbColorSpace();
    private static ColorSpace cmyk = new CmykColorSpace();
    private static ColorSpace formField = new FormFieldNode();
    private static ColorSpace pattern = new PatternResource();

    static ColorSpace forColorSpace(int value)
    {
        switch (value)
        {
            case 0:
                return deviceRgb;
            case 3:
                return cmyk;
            case 1:
                return formField;
            case 2:
                return chart;
            default:
                throw new IllegalStateException("Unknown bitmap color space.");
        }
    }

    static ColorSpace gray()
    {
        return pattern;
    }

    static ColorSpace rgb()
    {
        return formField;
    }

    /** DeviceRGB, the space of the gradient sample tables. */
    static ColorSpace getDefault()
    {
        return deviceRgb;
    }

    /**
     * Colors for which isGray is true get the chart instance, and all others get deviceRgb.
     */
    static ColorSpace select(Color2 color)
    {
        return color.isGray() ? chart : deviceRgb;
    }

    static ColorSpace cmyk()
    {
        return deviceRgb;
    }

    static ColorSpace indexed()
    {
        return chart;
    }

    abstract String getName();

    abstract String getDescription();

    abstract int getComponents();

    abstract String getOperator();

    abstract String getValue(Color2 color);
}
