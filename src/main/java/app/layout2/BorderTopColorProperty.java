package app.layout2;

/**
 * Style property registered under the name "border-top-color".
 */
final class BorderTopColorProperty extends StyleProperty {
    BorderTopColorProperty() {
        super("border-top-color");
    }
}
