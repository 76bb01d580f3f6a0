package app.layout2;

/**
 * The border-style shorthand over four sides, in top, right, bottom, left order.
 */
final class BorderInsideHStyleProperty extends QuadValueProperty {
    BorderInsideHStyleProperty() {
        super("border-style", "border-top-style", "border-right-style", "border-bottom-style", "border-left-style");
    }
}
