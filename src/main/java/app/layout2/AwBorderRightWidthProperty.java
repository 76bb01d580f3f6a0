package app.layout2;

/**
 * Declares the CSS "-aw-border-right-width" property through WidthBase.
 */
final class AwBorderRightWidthProperty extends WidthBase {
	AwBorderRightWidthProperty() {
		super("-aw-border-right-width");
	}
}
