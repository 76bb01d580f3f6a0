/*
 * Applies this render context to the writer's renderer.
 */
package app.layout2;

final class ShapeWriter6 extends RenderContext6 {
	final void writeTo(BinaryBlockWriter writer) {
		this.applyTo(writer.getRenderer());
	}
}
