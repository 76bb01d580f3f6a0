package app.layout2;

import app.core.Color2;
import app.core.ColorOperator;
import app.core.KeyedValue;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.Template;

final class ShapeFillFactory
{
    /**
     * Returns null when the back (fill) color is automatic and the pattern is 0 or 0xFFFF, so no
     * clip is set. Shading patterns keep both colors in a keyed value. Any other pattern becomes
     * one solid color: the pattern's share of the fore color laid over the back color.
     */
    private static Template buildFill(BorderDescriptor style)
    {
        Color2 fore = ColorResolver.resolveFore(style.getForegroundColor());
        Color2 back = ColorResolver.resolveBack(style.getBackgroundColor());

        int pattern = style.getTexture();
        if ((style.getBackgroundColor() == null || style.getBackgroundColor().isAuto()) && (pattern == 0xFFFF || pattern == 0))
        {
            return null;
        }

        if (ShadingPatterns.isShading(pattern))
        {
            return new KeyedValue(mapColorIndex(pattern), fore, back);
        }

        double ratio = ShadingPatterns.widthOf(style.getTexture());
        Color2 color = ShadingPatterns.blend(fore, back, ratio);
        return new ColorOperator(color);
    }

    static PathElement createShading(Rectangle bounds, BorderDescriptor style)
    {
        // Returns null for empty bounds or a style without fill, so callers must check before
        // drawing.
        if (bounds.isEmpty() || style.isEmpty())
        {
            return null;
        }

        PathElement element = PathElement.forRectangle(bounds);
        element.setClip(buildFill(style));
        return element;
    }

    static void applyShading(Rectangle bounds, BorderDescriptor style, Painter painter)
    {
        // Nothing is drawn when createShading returned null.
        PathElement element = createShading(bounds, style);
        if (element != null)
        {
            painter.draw(element);
        }
    }

    /**
     * Codes not listed here map to 0.
     */
    private static int mapColorIndex(int code)
    {
        switch (code)
        {
            case 16:
                return 20;
            case 17:
                return 21;
            case 20:
                return 25;
            case 21:
                return 24;
            case 22:
                return 18;
            case 23:
                return 19;
            case 24:
                return 48;
            case 25:
                return 51;
            case 14:
                return 29;
            case 15:
                return 28;
            case 18:
                return 49;
            case 19:
                return 46;
            default:
                return 0;
        }
    }
}
