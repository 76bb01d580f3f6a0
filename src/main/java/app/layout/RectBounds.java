/*
 * Holds four mutable edge coordinates, left, top, right and bottom, all starting at 0. Each is
 * read and written alone through a plain getter and setter, and nothing ties one edge to another.
 */
package app.layout;

class RectBounds {

    private double left;
    private double top;
    private double right;
    private double bottom;

    RectBounds() {
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
    }

    double getLeft() {
        return left;
    }

    void setLeft(double value) {
        left = value;
    }

    double getTop() {
        return top;
    }

    void setTop(double value) {
        top = value;
    }

    double getRight() {
        return right;
    }

    void setRight(double value) {
        right = value;
    }

    double getBottom() {
        return bottom;
    }

    void setBottom(double value) {
        bottom = value;
    }
}
