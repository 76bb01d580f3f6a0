package app.layout;

/**
 * The defaulted attributes of an SVG circle: centre and radius (initial value 0).
 */
class SvgCircle extends PresentationAttributes {

    SvgCircle() {
        this.names.add("cx");
        this.names.add("cy");
        this.names.add("r");
    }
}
