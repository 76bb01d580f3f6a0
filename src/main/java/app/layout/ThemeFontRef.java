package app.layout;

/**
 * One theme reference of a shape style (DrawingML a:lnRef / a:fillRef / a:effectRef / a:fontRef):
 * the key it picks in the theme ("0", "1", "2" ... a 1-based index into the theme's line, fill or
 * effect styles, 0 = none; "major" or "minor" for the theme fonts) and the colour that goes with
 * it (a scheme colour with its modifiers, e.g. accent1 darkened to 50000).
 */
class ThemeFontRef {
    /** The theme style index ("0" none, "1", "2" ...) or font collection ("major", "minor"). */
    String key;

    /** The reference's colour. */
    ColorSpec props = new ColorSpec(false);

    ThemeFontRef(String key) {
        this.key = key;
    }

    /** Takes over the key and the colour of source. */
    void copyFrom(ThemeFontRef source) {
        this.key = source.key;
        this.props.copyFrom(source.props);
    }
}
