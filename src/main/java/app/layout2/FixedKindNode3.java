/*
 * Copyable node whose reported size is fixed at 9.
 */
package app.layout2;

final class FixedKindNode3 extends CopyableBase {
	@Override
	final int getSize() {
		return 9;
	}
}
