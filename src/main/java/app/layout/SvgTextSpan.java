package app.layout;

/**
 * An SVG tspan: a text content element that continues from the current text position.
 */
class SvgTextSpan extends PolynomialBase {
}
