package app.layout2;

import app.core.Color2;

final class BackgroundColorReader
{
    /**
     * Pattern 1 or 0xFFFF gives the fore color, and pattern 0 gives the back color. Other patterns
     * lay their share of the fore color (automatic: black) over the back color (automatic: white).
     */
    private static Color2 buildBackgroundColor(BorderDescriptor style)
    {
        int pattern = style.getTexture();

        if (pattern == 1 || pattern == 0xFFFF)
        {
            return style.getForegroundColor();
        }

        if (pattern == 0)
        {
            return style.getBackgroundColor();
        }

        Color2 fore = ColorResolver.resolveFore(style.getForegroundColor());
        Color2 back = ColorResolver.resolveBack(style.getBackgroundColor());
        double ratio = ShadingPatterns.widthOf(style.getTexture());
        return ShadingPatterns.blend(fore, back, ratio);
    }

    static void applyBackground(BorderDescriptor style, CssStyleSheet2 styleSheet)
    {
        // A null style or a style without fill sets no property.
        if (style == null || style.isEmpty())
        {
            return;
        }

        styleSheet.setCustomProperty("background-color", buildBackgroundColor(style));
    }
}
