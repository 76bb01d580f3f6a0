package app.layout2;

/**
 * The border-width shorthand over four sides, in top, right, bottom, left order.
 */
final class BorderWidthRule extends QuadValueProperty {
    BorderWidthRule() {
        super("border-width", "border-top-width", "border-right-width", "border-bottom-width", "border-left-width");
    }
}
