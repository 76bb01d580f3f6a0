/*
 * Writes a header of 48 ints through the renderer, placing the caller's width, height, depth, idx3
 * and a computed total size among fixed constants and zeros. The order of the writes is the
 * layout, so moving any call shifts every later field.
 */
package app.layout2;

final class HeaderWriter2 extends RenderContext6 {
	final void writeHeader(int headerSize, int dataSize, int width, int height, int depth, int idx3) {

		getRenderer().writeInt(1229866072);
		getRenderer().writeInt(192);
		getRenderer().writeInt(0);
		getRenderer().writeInt(0);
		getRenderer().writeInt(2);

		// Both sizes are read as unsigned 32-bit values before 192 is added, then cast back to
		// int. For example, headerSize 100 and dataSize 1000 give 1292, and a sum above the int
		// range wraps.
		int imageSize = (int) ((headerSize & 0xFFFFFFFFL) + 192L + (dataSize & 0xFFFFFFFFL));
		getRenderer().writeInt(imageSize);

		getRenderer().writeInt(width);
		getRenderer().writeInt(height);
		getRenderer().writeInt(-1);
		getRenderer().writeInt(depth);

		getRenderer().writeInt(0);
		getRenderer().writeInt(0);
		getRenderer().writeInt(0);
		getRenderer().writeInt(idx3);

		for (int i = 0; i < 31; i++) {
			getRenderer().writeInt(0);
		}

		getRenderer().writeInt(192);
		getRenderer().writeInt(0);
		getRenderer().writeInt(0);
	}
}
