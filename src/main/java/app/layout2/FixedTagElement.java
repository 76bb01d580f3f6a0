/*
 * An ItemBase that always reports depth 3.
 */
package app.layout2;

final class FixedTagElement extends ItemBase {
	@Override
	final int depth() {
		return 3;
	}
}
