package app.layout;

/**
 * A label of a sheet-view series (PlotOptions.addLabel): the data point it belongs to and where
 * its text is placed, in pixels.
 */
class Child {

    final Point point;

    final float x;

    final float y;

    Child(Point point, float x, float y) {
        this.point = point;
        this.x = x;
        this.y = y;
    }
}
