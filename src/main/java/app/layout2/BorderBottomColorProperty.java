/*
 * A style property registered under the name border-bottom-color.
 */
package app.layout2;

final class BorderBottomColorProperty extends StyleProperty {
	BorderBottomColorProperty() {
		super("border-bottom-color");
	}
}
