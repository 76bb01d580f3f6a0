package app.layout2;

/**
 * The border-color shorthand over four sides, in top, right, bottom, left order.
 */
final class BorderRightColorProperty2 extends QuadValueProperty {
    BorderRightColorProperty2() {
        super("border-color", "border-top-color", "border-right-color", "border-bottom-color", "border-left-color");
    }
}
