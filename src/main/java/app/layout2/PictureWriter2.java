/*
 * Passes this context's renderer to the given picture entry.
 */
package app.layout2;

final class PictureWriter2 extends RenderContext6 {

	final void write(PictureEntry renderer) {
		renderer.setRenderer(this.getRenderer());
	}
}
