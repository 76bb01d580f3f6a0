package app.layout;

/**
 * The defaulted attributes of an SVG ellipse: centre and radii (initial value 0).
 */
class SvgEllipse extends PresentationAttributes {

    SvgEllipse() {
        this.names.add("cx");
        this.names.add("cy");
        this.names.add("rx");
        this.names.add("ry");
    }
}
