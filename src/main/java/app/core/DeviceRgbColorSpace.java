/*
 * Describes the three-component RGB color space by its names and operator, formatting color values
 * through PdfWriter.formatColor.
 */
package app.core;

final class DeviceRgbColorSpace extends ColorSpace
{
    @Override
    final String getName()
    {
        return "rg";
    }

    @Override
    final String getDescription()
    {
        return "RG";
    }

    @Override
    final int getComponents()
    {
        return 3;
    }

    @Override
    final String getOperator()
    {
        return "/DeviceRGB";
    }

    @Override
    final String getValue(Color2 value)
    {
        return PdfWriter.formatColor(value);
    }
}
