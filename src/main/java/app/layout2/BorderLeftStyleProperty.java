/*
 * Style property with no behaviour of its own, built with the fixed name "-aw-border-left-style"
 * passed to StyleBase.
 */
package app.layout2;

final class BorderLeftStyleProperty extends StyleBase {
	BorderLeftStyleProperty() {
		super("-aw-border-left-style");
	}
}
