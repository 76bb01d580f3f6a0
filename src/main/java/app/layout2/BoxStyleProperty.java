package app.layout2;

/**
 * The padding shorthand over the four sides, in top, right, bottom, left order.
 */
final class BoxStyleProperty extends QuadValueProperty {
    BoxStyleProperty() {
        super("padding", "padding-top", "padding-right", "padding-bottom", "padding-left");
    }
}
