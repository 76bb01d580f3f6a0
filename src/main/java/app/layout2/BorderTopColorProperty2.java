package app.layout2;

/**
 * The border-bottom shorthand with its width, style and color longhands.
 */
final class BorderTopColorProperty2 extends TripleValueProperty {
    BorderTopColorProperty2() {
        super("border-bottom", "border-bottom-width", "border-bottom-style", "border-bottom-color");
    }
}
