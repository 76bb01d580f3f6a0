/*
 * Keyword rule registered under the name "-aw-border-right-width".
 */
package app.layout2;

final class AwBorderRightWidthProperty extends AbstractKeywordRule {
	AwBorderRightWidthProperty() {
		super("-aw-border-right-width");
	}
}
