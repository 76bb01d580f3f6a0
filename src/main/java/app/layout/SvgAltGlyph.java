package app.layout;

/**
 * An SVG altGlyph: a text content element that continues from the current text position.
 */
class SvgAltGlyph extends PolynomialBase {
}
