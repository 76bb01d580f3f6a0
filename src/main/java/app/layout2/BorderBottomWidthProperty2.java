/*
 * A keyword rule registered under the name -aw-border-bottom-width.
 */
package app.layout2;

final class BorderBottomWidthProperty2 extends AbstractKeywordRule {
	BorderBottomWidthProperty2() {
		super("-aw-border-bottom-width");
	}
}
