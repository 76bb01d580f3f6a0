/*
 * Declares the border-left-color style property on top of StyleProperty.
 */
package app.layout2;

final class BorderLeftColorProperty
extends StyleProperty {
    BorderLeftColorProperty() {
        super("border-left-color");
    }
}
