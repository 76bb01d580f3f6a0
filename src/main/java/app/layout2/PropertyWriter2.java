package app.layout2;

/**
 * Passes its renderer to a font name writer.
 */
final class PropertyWriter2 extends RenderContext6 {

  final void writeTo(FontNameWriter2 p) {
    // The name writer's buffered bytes are copied into this writer's renderer; nothing else is written.
    p.applyTo(getRenderer());
  }
}
