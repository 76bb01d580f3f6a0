package app.layout2;

import app.core.Color2;

final class BackgroundColorReader
{
    /**
     * Pattern 0 or 0xFFFF gives the fore color, and pattern 1 gives the back color. Other patterns
     * are blended, with a transparent fore color replaced by white.
     */
    private static Color2 buildBackgroundColor(BorderDescriptor style)
    {
        int pattern = style.getTexture();

        if (pattern == 0 || pattern == 0xFFFF)
        {
            return style.getForegroundColor();
        }

        if (pattern == 1)
        {
            return style.getBackgroundColor();
        }

        Color2 back = (style.getForegroundColor().isTransparent()) ? Color2.WHITE : style.getForegroundColor();

        Color2 fore = style.getBackgroundColor();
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
