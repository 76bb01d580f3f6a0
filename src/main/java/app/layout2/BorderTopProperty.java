package app.layout2;

/**
 * The border-top shorthand with its width, style and color longhands.
 */
final class BorderTopProperty extends TripleValueProperty {
    BorderTopProperty() {
        super("border-top", "border-top-width", "border-top-style", "border-top-color");
    }
}
