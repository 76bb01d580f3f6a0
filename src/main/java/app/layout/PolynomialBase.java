package app.layout;

/**
 * The base of the SVG text content elements (text, tspan, tref, textPath, altGlyph). A child text
 * element continues from the current text position, so it takes no default position.
 */
class PolynomialBase extends PresentationAttributes {
}
