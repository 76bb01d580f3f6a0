package app.layout;

/**
 * The defaulted attributes of an SVG text element: its start position (initial value 0).
 */
class SvgText extends PolynomialBase {

    SvgText() {
        this.names.add("x");
        this.names.add("y");
    }
}
