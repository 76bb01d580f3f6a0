/*
 * Writes a fixed sequence to the renderer: three ints followed by twenty single bytes. Every call
 * emits the same values and reads no input.
 */
package app.layout2;

final class ConfigWriter
		extends AbstractStep2 {

	@Override
	final void execute() {
		// All values are constants, so changing, adding or reordering any line changes the written
		// output byte for byte.
		getRenderer().writeInt(1413564248);
		getRenderer().writeInt(32);
		getRenderer().writeInt(1);
		getRenderer().writeByte((byte) 2);
		getRenderer().writeByte((byte) 1);
		getRenderer().writeByte((byte) 1);
		getRenderer().writeByte((byte) 0);
		getRenderer().writeByte((byte) 3);
		getRenderer().writeByte((byte) 1);
		getRenderer().writeByte((byte) 2);
		getRenderer().writeByte((byte) 0);
		getRenderer().writeByte((byte) 4);
		getRenderer().writeByte((byte) 1);
		getRenderer().writeByte((byte) 4);
		getRenderer().writeByte((byte) 0);
		getRenderer().writeByte((byte) 6);
		getRenderer().writeByte((byte) 2);
		getRenderer().writeByte((byte) 8);
		getRenderer().writeByte((byte) 0);
		getRenderer().writeByte((byte) 0);
		getRenderer().writeByte((byte) 0);
		getRenderer().writeByte((byte) 0);
		getRenderer().writeByte((byte) 1);
	}
}
