package app.layout;

/**
 * The defaulted attributes of a box-shaped SVG element: x, y, width and height (initial value 0).
 * rx and ry are left out: a missing corner radius is taken from the other one.
 */
class TagBase extends PresentationAttributes {

    TagBase() {
        this.names.add("x");
        this.names.add("y");
        this.names.add("width");
        this.names.add("height");
    }
}
