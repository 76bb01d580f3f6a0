/*
 * Gives the keyword-rule base the fixed property name "-aw-border-left-width".
 */
package app.layout2;

final class AwBorderLeftWidthProperty extends AbstractKeywordRule {
	AwBorderLeftWidthProperty() {
		super("-aw-border-left-width");
	}
}
