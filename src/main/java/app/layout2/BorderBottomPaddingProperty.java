/*
 * A padding property registered under the name -aw-padding-bottom.
 */
package app.layout2;

final class BorderBottomPaddingProperty extends PaddingProperty {
	BorderBottomPaddingProperty() {
		super("-aw-padding-bottom");
	}
}
