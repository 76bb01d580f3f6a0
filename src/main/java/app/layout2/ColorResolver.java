package app.layout2;

import app.core.Color2;
import app.core.HslColor;
import app.core.HsvColor;
import app.core.MathUtil;

final class ColorResolver
{
    /**
     * Applies the modification encoded in {@code source} to {@code data}:
     * mode 1 darkens, mode 2 lightens, mode 3 adds the amount to each channel.
     */
    private static Color2 blend( Color2 source, Color2 data )
    {
        // Green selects the operation and blue carries its amount.
        switch ( source.getGreen() )
        {
            case 1:
                // Blue 255 keeps brightness, blue 0 drives it to zero, blue 128 keeps about half.
                double t1 = ( 255.0D - source.getBlue() ) / 255.0D;
                HsvColor hsv = new HsvColor( data );
                hsv.setBrightness( (float) ( MathUtil.clampDouble( hsv.getBrightness() - t1 * hsv.getBrightness(), 0.0D, 255.0D ) ) );
                data = hsv.toRgb();
                break;
            case 2:
                double t2 = ( 255.0D - source.getBlue() ) / 255.0D;
                HslColor hsl = new HslColor( data );
                // Moves lightness toward 1: blue 0 gives full lightness, blue 255 no change.
                hsl.setLightness( hsl.getLightness() + t2 * ( 1.0D - hsl.getLightness() ) );
                data = hsl.toRgb();
                break;
            case 3:
                // Each channel is clamped to 255 after the add.
                int r = (int) MathUtil.clamp( data.getRed() + source.getBlue(), 0.0F, 255.0F );
                int g = (int) MathUtil.clamp( data.getGreen() + source.getBlue(), 0.0F, 255.0F );
                int b = (int) MathUtil.clamp( data.getBlue() + source.getBlue(), 0.0F, 255.0F );
                data = new Color2( r, g, b );
                break;
            case 0: // nop
                break;
            default:
                break;
        }
        return data;
    }

    private static Color2 resolveFallback( Color2 color, ChartPart part )
    {
        // Red selects the source: 240 theme, 241 fill if set else theme, 242 fill, 243 the part's
        // default; any other red returns the color itself.
        switch ( color.getRed() )
        {
            case 240:
                break;
            case 241:
                if ( part.hasFill() && part.getFillSource() != null && part.getFillSource().getHandle() != null )
                {
                    color = part.getFillSource().getHandle();
                    return color;
                }
                break;
            case 242:
                color = part.getFillSource().getHandle();
                return color;
            case 243:
                color = part.getDefaultColor();
                return color;
            default:
                return color;
        }
        color = part.getTheme().getThemeColor();
        return color;
    }

    static Color2 resolveColor( Color2 color, ChartPart part )
    {
        // Only alpha 239 marks a color to resolve; every other color is returned unchanged.
        if ( color.getAlpha() != 239 )
        {
            return color;
        }
        Color2 fallback = resolveFallback( color, part );
        return blend( color, fallback );
    }
}
