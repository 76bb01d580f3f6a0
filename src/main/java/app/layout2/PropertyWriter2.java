package app.layout2;

/**
 * Passes its renderer to a font name writer.
 */
final class PropertyWriter2 extends RenderContext6 {

  final void writeTo(FontNameWriter2 p) {
    // Only the renderer from getRenderer is passed on; nothing else is written.
    p.write(getRenderer());
  }
}
