package app.layout;

/**
 * The defaulted attributes of an SVG line: the marker properties of a path and both end points
 * (initial value 0).
 */
class SvgLine extends MarkerAttributes {

    SvgLine() {
        this.names.add("x1");
        this.names.add("y1");
        this.names.add("x2");
        this.names.add("y2");
    }
}
