package app.layout2;

/**
 * The margin shorthand over the four sides, in top, right, bottom, left order.
 */
final class PageMarginProperty extends QuadValueProperty {
    PageMarginProperty() {
        super("margin", "margin-top", "margin-right", "margin-bottom", "margin-left");
    }
}
