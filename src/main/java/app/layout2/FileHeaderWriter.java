/*
 * Writes a constant header through the renderer: three 32-bit ints followed by twelve single
 * bytes. The values are the same on every call and nothing is read from the document.
 */
package app.layout2;

final class FileHeaderWriter extends AbstractStep2 {
	@Override
	final void execute() {
		// The order of these calls is the order of the values in the header, so moving a call
		// changes the output.
		getRenderer().writeInt(1413564248);
		getRenderer().writeInt(24);
		getRenderer().writeInt(1);
		getRenderer().writeByte((byte)1);
		getRenderer().writeByte((byte)1);
		getRenderer().writeByte((byte)3);
		getRenderer().writeByte((byte)0);
		getRenderer().writeByte((byte)6);
		getRenderer().writeByte((byte)2);
		getRenderer().writeByte((byte)12);
		getRenderer().writeByte((byte)0);
		getRenderer().writeByte((byte)0);
		getRenderer().writeByte((byte)0);
		getRenderer().writeByte((byte)0);
		getRenderer().writeByte((byte)1);
	}
}
