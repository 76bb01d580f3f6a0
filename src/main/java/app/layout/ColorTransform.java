package app.layout;

/**
 * A colour change of a picture (DrawingML clrChange; the transparent colour of an OfficeArt
 * picture): pixels of the source colour are drawn in the target colour (with its modifiers, such
 * as an alpha of 0 for a transparent colour). Either may be null until set.
 */
class ColorTransform {

    /** The colour that is replaced. */
    ColorSpec source;

    /** The colour it is replaced with. */
    ColorSpec target;

    /** Takes over other's colours as copies of their own (the mapper is not needed for plain colours). */
    void copyFrom(ColorTransform other, ReferenceMapper mapper) {
        this.source = copyOf(other.source);
        this.target = copyOf(other.target);
    }

    private static ColorSpec copyOf(ColorSpec color) {
        if (color == null) {
            return null;
        }
        ColorSpec copy = new ColorSpec(false);
        copy.copyFrom(color);
        return copy;
    }
}
