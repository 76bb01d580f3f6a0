/*
 * A ZoomSpec that carries only an index, with 0 and null passed for its other arguments.
 */
package app.layout2;

final class IndexedSlot extends ZoomSpec {

	IndexedSlot(final int index) {
		super(index, 0, null);
	}
}
