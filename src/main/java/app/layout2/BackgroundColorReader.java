package app.layout2;

import app.core.Color2;

final class BackgroundColorReader
{
    /**
     * Pattern 0 or 0xFFFF gives the fore color, and pattern 1 gives the back color. Other patterns
     * are blended, with a transparent fore color replaced by white.
     */
    private static Color2 buildBackgroundColor(BorderStyle style)
    {
        int pattern = style.pattern();

        if (pattern == 0 || pattern == 0xFFFF)
        {
            return style.foreColor();
        }

        if (pattern == 1)
        {
            return style.backColor();
        }

        Color2 back = (style.foreColor().isTransparent()) ? Color2.WHITE : style.foreColor();

        Color2 fore = style.backColor();
        double ratio = SpacingKind.widthOf(style.pattern());
        return SpacingKind.blend(fore, back, ratio);
    }

    static void applyBackground(BorderStyle style, CssStyleSheet2 styleSheet)
    {
        // A null style or a style without fill sets no property.
        if (style == null || !style.hasFill())
        {
            return;
        }

        styleSheet.setCustomProperty("background-color", buildBackgroundColor(style));
    }
}
