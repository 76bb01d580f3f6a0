package app.layout2;

/**
 * The value of a font-family declaration: the families in order of preference, each an
 * identifier or a quoted string.
 */
final class FontValue extends ValueList {
    FontValue(CssValueList families) {
        super(families);
    }

    FontValue(CssValue family) {
        super(family);
    }
}
