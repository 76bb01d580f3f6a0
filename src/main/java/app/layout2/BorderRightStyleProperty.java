/*
 * Style rule bound to the border-right-style property name.
 */
package app.layout2;

final class BorderRightStyleProperty extends StyleBase {
	BorderRightStyleProperty() {
		super("border-right-style");
	}
}
