package app.layout2;

/**
 * The border-left shorthand with its width, style and color longhands.
 */
final class BorderLeftProperty extends TripleValueProperty {
    BorderLeftProperty() {
        super("border-left", "border-left-width", "border-left-style", "border-left-color");
    }
}
