/*
 * A base style property registered under the name border-top-width.
 */
package app.layout2;

final class BorderTopWidthProperty extends BaseStyleProperty {
	BorderTopWidthProperty() {
		super("border-top-width");
	}
}
