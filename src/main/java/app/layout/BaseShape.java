package app.layout;

/**
 * The defaulted attributes of an SVG 'use' element: its x and y offset (initial value 0).
 */
class BaseShape extends PresentationAttributes {

    BaseShape() {
        this.names.add("x");
        this.names.add("y");
    }
}
