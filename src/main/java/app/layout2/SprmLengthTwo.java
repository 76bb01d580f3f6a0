/*
 * Cloneable value whose type id is fixed at 2; nothing else is added.
 */
package app.layout2;

final class SprmLengthTwo extends CloneableValue {
	@Override
	final int typeId() {
		return 2;
	}
}
