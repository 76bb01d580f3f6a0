package app.layout;

/**
 * The defaulted attributes of an SVG textPath: the start offset along the path (initial value 0).
 */
class SvgTextPath extends PolynomialBase {

    SvgTextPath() {
        this.names.add("startOffset");
    }
}
