/*
 * A CopyableBase stage whose getSize is always 3.
 */
package app.layout2;

final class ThirdStage extends CopyableBase {

	@Override
	final int getSize() {
		return 3;
	}
}
