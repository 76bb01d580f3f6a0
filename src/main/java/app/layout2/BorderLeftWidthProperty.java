/*
 * Gives the base style property the fixed name "border-left-width" and adds nothing else.
 */
package app.layout2;

final class BorderLeftWidthProperty extends BaseStyleProperty {
	BorderLeftWidthProperty() {
		super("border-left-width");
	}
}
