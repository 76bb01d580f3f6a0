package app.layout;

/**
 * One fill record of the binary style table (RecordDecoder.readLineStyle): the fill pattern, the
 * pattern's foreground (start) and background (end) colours, and the gradient when the fill is a
 * gradient fill (pattern code 40), which then replaces the pattern and colours.
 */
class NodeStack {

    /** The fill pattern code. */
    int kind;

    /** The pattern (foreground) colour. */
    ColorSpec start;

    /** The background colour. */
    ColorSpec end;

    /** The gradient of a gradient fill; null for a pattern fill. */
    Gradient gradient;
}
