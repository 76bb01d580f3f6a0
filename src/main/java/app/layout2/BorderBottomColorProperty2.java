package app.layout2;

/**
 * The border-right shorthand with its width, style and color longhands.
 */
final class BorderBottomColorProperty2 extends TripleValueProperty {
    BorderBottomColorProperty2() {
        super("border-right", "border-right-width", "border-right-style", "border-right-color");
    }
}
