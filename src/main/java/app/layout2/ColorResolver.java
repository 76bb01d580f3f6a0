package app.layout2;

import app.core.Color2;
import app.core.HslColor;
import app.core.HsvColor;
import app.core.MathUtil;
import java.util.ArrayList;

final class ColorResolver
{
    /**
     * The backgrounds of the blocks a document writer is inside, innermost last: each pushed
     * shading or colour, or the surrounding background where it has none.
     */
    private final ArrayList<Color2> backgrounds = new ArrayList<Color2>();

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

    static Color2 resolveFallback( Color2 color, ChartPart part )
    {
        // Red selects the source (the OfficeArt system colour index): 240 the fill colour, 241 the
        // fill if set else the fill colour, 242 the fill, 243 the shadow colour; any other red
        // returns the color itself.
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
                color = part.getShadowColor();
                return color;
            default:
                return color;
        }
        color = part.getFillColorValue();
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

    /**
     * The foreground colour of a shading pattern: the automatic colour draws the pattern in black.
     */
    static Color2 resolveFore( Color2 color )
    {
        return color == null || color.isAuto() ? Color2.BLACK : color;
    }

    /**
     * The background colour of a shading pattern: the automatic colour leaves the paper white.
     */
    static Color2 resolveBack( Color2 color )
    {
        return color == null || color.isAuto() ? Color2.WHITE : color;
    }

    /** Enters a block with the given shading; its background colour becomes the current one. */
    final void push( BorderDescriptor shading )
    {
        push( shading == null ? null : shading.getBackgroundColor() );
    }

    /**
     * Enters a block or run with the given background colour. A missing or automatic colour keeps
     * the background around it.
     */
    final void push( Color2 background )
    {
        Color2 current = background == null || background.isAuto() ? getBackground() : background;
        this.backgrounds.add( current );
    }

    /** Leaves the block or run entered by the matching push. */
    final void pop()
    {
        if ( !this.backgrounds.isEmpty() )
        {
            this.backgrounds.remove( this.backgrounds.size() - 1 );
        }
    }

    /** The background the writer is on: the innermost pushed one, white (the paper) outside all. */
    final Color2 getBackground()
    {
        return this.backgrounds.isEmpty() ? Color2.WHITE : this.backgrounds.get( this.backgrounds.size() - 1 );
    }

    /**
     * The colour to write for a text colour: an automatic colour becomes white on a dark background
     * and black otherwise, as Word shows it; any other colour is kept.
     */
    final Color2 resolve( Color2 color )
    {
        if ( color == null || !color.isAuto() )
        {
            return color;
        }
        return getBackground().isDark() ? Color2.WHITE : Color2.BLACK;
    }
}
